/*
 * Static helpers over the DRM SDK finders, each bound to the given Context. Each create method
 * builds an object, calls store, and then returns whatever the matching load method finds, not the
 * object it built. Each load method sets criteria on a new finder and returns that finder's find
 * result. Historical data lookup first resolves the DataItem through the device's model.
 */
package com.lanrinor.esrs.sdk;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.sdk.Context;
import com.lanrinor.drm.sdk.contact.Location;
import com.lanrinor.drm.sdk.contact.LocationFinder;
import com.lanrinor.drm.sdk.contact.Organization;
import com.lanrinor.drm.sdk.contact.OrganizationFinder;
import com.lanrinor.drm.sdk.data.CurrentDataFinder;
import com.lanrinor.drm.sdk.data.DataValue;
import com.lanrinor.drm.sdk.data.DataValueList;
import com.lanrinor.drm.sdk.data.HistoricalDataFinder;
import com.lanrinor.drm.sdk.device.DataItem;
import com.lanrinor.drm.sdk.device.DataItemFinder;
import com.lanrinor.drm.sdk.device.Device;
import com.lanrinor.drm.sdk.device.DeviceFinder;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.device.ModelFinder;

public class SDKFacade {
	
	/**
	 * Appended to the model name to form the stored description, so "pump" gets "pump created via
	 * SDK".
	 */
	private static final String GENERATED_STRING = " created via SDK";
	
	public static Model createModel(Context context, String modelName) {
		Model newModel = new Model(context, modelName);
		newModel.setDescription(modelName + GENERATED_STRING);
		newModel.store();
		// The caller receives the model found by name after storing, not newModel itself.
		return loadModel(context, modelName);
	}
	
	public static Model loadModel(Context context, String modelName) {
		ModelFinder mf = new ModelFinder(context);
		mf.setName(modelName);
		return mf.find();
	}

	public static Device createDevice(Context context, String serialNumber, Model model) {
		Device newDevice = new Device(context, serialNumber, model);
		newDevice.store();
		// The reload matches on serial number and model together, the same pair the new device was
		// built with.
		return loadDevice(context, serialNumber, model);
	} 
	
	public static Device loadDevice(Context context, String serialNumber, Model model) {
		DeviceFinder df = new DeviceFinder(context);
		df.setSerialNumber(serialNumber);
		df.setModel(model);
		return df.find();
	}
	
	public static Device loadDevice(Context context, Identifier id) {
		DeviceFinder df = new DeviceFinder(context);
		df.setId(id);
		return df.find();
	}

	public static Location createLocation(Context context, String locationName, String locationLine1,
			String locationLine2, String city, String stateOrProvince, String postalCode, String country, boolean persist) {
		Location newLoc = new Location(context, locationName, locationLine1, locationLine2, city, stateOrProvince,
				postalCode, country);
		// With persist false, the Location is returned unsaved and no finder is consulted.
		if (persist) {
			newLoc.store();
			// locationLine2 is not passed, so it is never a search criterion. The arguments are
			// reordered to match loadLocation's order of city, postalCode, stateOrProvince.
			return loadLocation(context, locationName, locationLine1, city, postalCode, stateOrProvince, country);
		} else {
			return newLoc;
		}
	}

	public static Location loadLocation(Context context, String locationName, String locationLine1, String city,
			String postalCode, String stateOrProvince, String country) {
		LocationFinder lf = new LocationFinder(context);
		lf.setName(locationName);
		// Each optional criterion is set only when it is non-null and non-empty, so a blank field
		// widens the search instead of matching empty text. The name is set unconditionally.
		if(locationLine1 != null && !locationLine1.equals("")) {
			lf.setLine1(locationLine1);
		}
		if(city != null && !city.equals("")) {
			lf.setCity(city);
		}
		if(stateOrProvince != null && !stateOrProvince.equals("")) {
			lf.setState(stateOrProvince);
		}
		if(postalCode != null && !postalCode.equals("")) {
			lf.setZip(postalCode);
		}
		
		if(country != null && !country.equals("")) {
			lf.setCountry(country);
		}
		return lf.find();
	}

	public static Organization createNewOrganization(Context context, String name, Location location) {
		Organization newOrg = new Organization(context, name);
		// The location is attached before store, so it is saved as part of the organization.
		newOrg.addLocation(location);
		newOrg.store();
		return loadOrganization(context, name);
	}
	
	public static Organization loadOrganization(Context context, String name) {
		OrganizationFinder of = new OrganizationFinder(context);
		of.setName(name);
		return of.find();
	}
	
	public static DataValue findCurrentDataItemValue(Context context, Device device, String dataItemName) {
		CurrentDataFinder cdFinder = new CurrentDataFinder(context, device);
		// The current-data finder takes the item name directly, unlike the historical path below.
		return cdFinder.find(dataItemName);
	}

	public static DataValueList findHistoricalDataItemValue(Context context, Device device, String dataItemName) {
		HistoricalDataFinder hdFinder = new HistoricalDataFinder(context, device);
		// HistoricalDataFinder needs a DataItem rather than a name, so the item is resolved by
		// name within the device's own model.
		DataItem di = loadDataItem(context, device.getModel(), dataItemName);
		return hdFinder.find(di);
	}

	public static DataItem loadDataItem(Context context, Model model, String dataItemName) {
		DataItemFinder iFinder = new DataItemFinder(context);
		iFinder.setDataItemName(dataItemName);
		iFinder.setModel(model);
		return iFinder.find();
	}
	
}
