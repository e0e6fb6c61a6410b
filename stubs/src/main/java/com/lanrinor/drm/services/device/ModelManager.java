// Stand-in for the device-management platform's class of the same name: the in-memory registry of
// device models, by id and by model number.
package com.lanrinor.drm.services.device;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ModelManager {
    private static final Map<Identifier, MutableModel> MODELS = new LinkedHashMap<Identifier, MutableModel>();
    private static final AtomicLong IDS = new AtomicLong();
    private static final AtomicLong GROUP_IDS = new AtomicLong();

    private final Context context;

    private ModelManager(Context context) {
        this.context = context;
    }

    public static ModelManager getInstance(Context context) {
        return new ModelManager(context);
    }

    /** Registers the model (giving it an id and a default device group) if it is not registered yet. */
    public MutableModel storeModel(MutableModel model) {
        synchronized (MODELS) {
            if (model.id.isEmpty()) {
                model.id = new Identifier(IDS.incrementAndGet());
                model.defaultDeviceGroupId = new Identifier(GROUP_IDS.incrementAndGet());
                MODELS.put(model.id, model);
            }
            return model;
        }
    }

    /** The model with that model number, or null. */
    public Model findModel(String name) {
        synchronized (MODELS) {
            for (MutableModel m : MODELS.values()) {
                if (m.getName().equals(name)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The model with that id, or null. */
    public Model getModel(Identifier id) {
        synchronized (MODELS) {
            return MODELS.get(id);
        }
    }

    /** The changeable form of a registered model, or null when it is not registered. */
    public MutableModel getMutableModel(Model model) {
        synchronized (MODELS) {
            return model == null ? null : MODELS.get(model.getId());
        }
    }

    /** Every registered model. */
    public ModelList getModels(boolean refresh) {
        ModelList list = new ModelList();
        synchronized (MODELS) {
            list.addAll(MODELS.values());
        }
        return list;
    }
}
