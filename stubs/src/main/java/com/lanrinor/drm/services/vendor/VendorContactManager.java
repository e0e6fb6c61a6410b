// Stand-in for the device-management platform's class of the same name: reads which users are vendor
// contacts from the vendor_contact table.
package com.lanrinor.drm.services.vendor;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.user.Context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class VendorContactManager {

    private static final String SELECT_BY_USER = "SELECT user_id, vendor_id FROM vendor_contact WHERE user_id = ?";

    private final Context context;

    private VendorContactManager(Context context) {
        this.context = context;
    }

    public static VendorContactManager getInstance(Context context) {
        return new VendorContactManager(context);
    }

    /** The contact record of the user, or null when the user is not a vendor contact. */
    public VendorContact getVendorContactByUser(Identifier userId) {
        if (!Identifier.isPopulated(userId)) {
            return null;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = JdbcUtils.getConnection(context);
            stmt = conn.prepareStatement(SELECT_BY_USER);
            userId.bindVariable(1, stmt);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Identifier vendorId = Identifier.createFromDatabase(rs, "vendor_id");
            return new VendorContact(userId, vendorId.isPopulated() ? new Vendor(vendorId) : null);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the vendor contact of user " + userId, e);
        } finally {
            JdbcUtils.cleanup(conn, stmt);
        }
    }

    /** A contact is known by its user's id. */
    public VendorContact getContact(Identifier userId) {
        return getVendorContactByUser(userId);
    }
}
