/*
 * Represents a user account together with its contact details, vendor links and admin status.
 * Contact fields start out null and are loaded lazily. Each getter calls populate while its field
 * is null, and populate asks UserManager to fill the user only for an active user on the local
 * server with a populated id. The getter then turns a still-null field into "" so the lookup is
 * not repeated. setAttributes and getAllAttributes move the same nine fields in and out of a map
 * keyed by UserAttribute, and the user store and admin flag are likewise resolved on first use and
 * cached.
 */
package com.lanrinor.drm.services.users;

import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.user.UserAttribute;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.common.user.UserStoreException;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.drm.entity.AbstractEntity;
import com.lanrinor.drm.security.Principal;
import com.lanrinor.drm.server.Server;
import com.lanrinor.drm.services.vendor.VendorContact;
import com.lanrinor.drm.services.vendor.VendorContactManager;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.user.VendorStoreFactory;
import com.lanrinor.drm.util.ServerUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class User extends AbstractEntity implements Principal, Serializable,
		Cloneable, Comparable, Comparator {
	public User ( String name, Server server, Date logonDate  ) {
		// Short form for a new user: empty identifier, active, and no contact details, so those
		// are loaded by the getters on demand.
		this(Identifier.EMPTY_IDENTIFIER, name, server, logonDate, true );
	}
	
	public User( 
	    Identifier userId, String name, Server server, Date lastLogon,
		boolean active ) 
	{
		this( userId, name, server, null /*full name*/,
		        null /*phone*/, null /*fax*/, null /*emails*/,
		        null /*mailing addr*/, null /*reg addr*/,
		        null /*city*/, null /*state*/, null /*zip*/, lastLogon, null /*
																			 * notes
																			 */,
		        active );
	}
		
	public User(
		Identifier userId, String name, Server server,
		String fullName, String phone, String fax, List emailAddresses,
		String mailingAddr, String registeredAddr, 
		String city, String state, String zip,
		Date lastLogon, String notes, boolean active ) 
	{
		super( userId );
		
		// Only name and server are passed to ParamUtils.checkNull. Every other argument may be
		// null, and a null contact field is later loaded by its getter.
		ParamUtils.checkNull( "name", name );
		ParamUtils.checkNull( "server", server );
		
		this.server = server;
		this.userName = name;
		
		this.fullName = fullName;
		this.phone = phone;
		this.fax = fax;
		this.emailAddresses = emailAddresses;
		
		this.mailingAddr = mailingAddr;
		this.registeredAddr = registeredAddr;
		
		this.city = city;
		this.state = state;
		this.zip = zip;
		
		this.lastLogon = lastLogon;
		this.notes = notes;
		this.active = active;
	}

	public User copy() {
		try {
			// User implements Cloneable, so the CloneNotSupportedException branch is not expected.
			// If it does occur, it is rethrown unchecked so callers need no throws clause.
			return (User) this.clone();
		} catch (CloneNotSupportedException ex) {
			logger.error( "Failed to clone", ex );
			throw new RuntimeException( ex );
		}
	}
	
	public void setAttributes( Map attributes ) {
		if ( logger.isTraceEnabled() ) {
			logger.trace( "setAttributes(" + attributes + ")" );
		}
		
		// Every field is overwritten, so a key missing from the map sets that field to null and
		// its getter will try populate again. Values must be Strings, except EMAIL which must be a
		// List, or the cast fails.
		this.fullName = (String) attributes.get( UserAttribute.FULL_NAME )
				;
		this.phone = (String) attributes.get( UserAttribute.PHONE );
		this.fax = (String) attributes.get( UserAttribute.FAX );
		this.emailAddresses = (List) attributes.get( UserAttribute.EMAIL );
		
		this.mailingAddr = (String) attributes
				.get( UserAttribute.MAILING_ADDRESS );
		this.registeredAddr = (String) attributes
				.get( UserAttribute.REGISTERED_ADDRESS );
		
		this.city = (String) attributes.get( UserAttribute.CITY );
		this.state = (String) attributes.get( UserAttribute.STATE );
		this.zip = (String) attributes.get( UserAttribute.ZIP_CODE );
		
		if ( logger.isTraceEnabled() ) {
			logger.trace( "setAttributes(" + attributes + ") => " + this );
		}
	}
	
	private void populate() {
		// The store is consulted only for an active user on the local server whose id is
		// populated; otherwise the fields stay null and the calling getter substitutes its
		// default. A UserStoreException is logged, not thrown, so a store error leaves the getter
		// to return its default.
		if ( this.getServer().isLocal() && 
		     this.isActive() )
		{
			try {
			    if ( this.getId().isPopulated() ) { 
			        UserManager manager = 
			            UserManager.getInstance( AbstractContext.getContext() );
			        manager.populateUserAttributes( this );
			    }
			} catch ( UserStoreException ex ) {
				logger.error( "Failed to retrieve attributes for user " + this, 
						ex );
			}
		}
	}
	
	public Map getAttributeMap() {
		// Works on a fresh map from getAllAttributes, so removing entries does not touch the user.
		// Null values, strings that ParamUtils.isPopulated rejects and empty collections are
		// dropped. For example, a null phone and an empty email list leave both PHONE and EMAIL
		// out.
		Map attributes = getAllAttributes();
		
		Iterator i = attributes.entrySet().iterator();
		while ( i.hasNext() ) {
			Object value = ( (Map.Entry) i.next() ).getValue();
			if ( value == null ) {
				i.remove();
			} else if ( value instanceof String && !ParamUtils.isPopulated( (String) value ) ) {
				i.remove();
			} else if ( value instanceof Collection ) {
				Collection values = (Collection) value;
				if ( values.isEmpty() ) {
					i.remove();
				}
			}
		}
		return attributes;
	}
	
	public Map getAllAttributes() {
		// Reads the fields directly rather than through the getters, so no lazy load runs and
		// unloaded fields appear as null values under all nine keys.
		Map attributes = new HashMap( 19 );
		
		attributes.put( UserAttribute.FULL_NAME, this.fullName );
		attributes.put( UserAttribute.PHONE, this.phone );
		attributes.put( UserAttribute.FAX, this.fax );
		attributes.put( UserAttribute.EMAIL, this.emailAddresses );
		
		attributes.put( UserAttribute.MAILING_ADDRESS, this.mailingAddr );
		attributes.put( UserAttribute.REGISTERED_ADDRESS, this.registeredAddr );
		
		attributes.put( UserAttribute.CITY, this.city );
		attributes.put( UserAttribute.STATE, this.state );
		attributes.put( UserAttribute.ZIP_CODE, this.zip );
		
		return attributes;
	}
	
	public Server getServer() {
		return this.server;
	}
	
	public String getName() {
		return getUserName();
	}
	
	public String getUserName( ) {
		// A null name, possible through setUserName, reads as "", so comparisons using the name
		// never see null.
		if ( this.userName == null ) { 
		    return "";
		}
		return this.userName;
	}
	
	public void setUserName ( String userName ) {
	    this.userName = userName;
	}
	
	public List getEmailAddresses() {
		// The first null check triggers a lazy load; the second stores an empty list if the load
		// found nothing, so later calls skip the store. Collections.EMPTY_LIST is immutable, so
		// callers must not add to the returned list in that case.
		if ( this.emailAddresses == null ) {
			populate();
		}
		
		if ( this.emailAddresses == null ) {
			this.emailAddresses = Collections.EMPTY_LIST;
		}
		
		return this.emailAddresses;
	}
	
	public void setEmailAddresses( List emailAddresses ) {
		this.emailAddresses = emailAddresses;
	}

	/**
	 * @return Returns the mailingAddr.
	 */
	public String getMailingAddress() {
		// Same pattern as the other contact getters: load once while null, then cache "" so the
		// store is not asked again until the field is set back to null.
		if ( this.mailingAddr == null ) {
			populate();
		}
		if ( this.mailingAddr == null ) {
			this.mailingAddr = "";
		}
		return this.mailingAddr;
	}

	/**
	 * Sets the mailing address.
	 * 
	 * @param addr
	 *            The address to set, or null.
	 */
	public void setMailingAddress( String addr ) {
		this.mailingAddr = addr;
	}

	/**
	 * @return Returns the registeredAddr.
	 */
	public String getRegisteredAddress() {
		if ( this.registeredAddr == null ) {
			populate();
		}
		if ( this.registeredAddr == null ) {
			this.registeredAddr = "";
		}
		return this.registeredAddr;
	}

	/**
	 * @param addr
	 *            The registeredAddr to set.
	 */
	public void setRegisteredAddress( String addr ) {
		this.registeredAddr = addr;
	}

	/**
	 * @return Returns the city.
	 */
	public String getCity() {
		if ( this.city == null ) {
			populate();
		}
		if ( this.city == null ) {
			this.city = "";
		}
		return this.city;
	}

	/**
	 * @param city
	 *            The city to set.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return Returns the state.
	 */
	public String getState() {
		if ( this.state == null ) {
			populate();
		}
		if ( this.state == null ) {
			this.state = "";
		}
		return this.state;
	}

	/**
	 * @param state
	 *            The state to set.
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * @return Returns the zip.
	 */
	public String getZipCode() {
		if ( this.zip == null ) {
			populate();
		}
		if ( this.zip == null ) {
			this.zip = "";
		}
		return this.zip;
	}

	/**
	 * @param zipcode
	 *            The Zip to set.
	 */
	public void setZipCode(String zipcode) {
		this.zip = zipcode;
	}

	/**
	 * full name.
	 * 
	 * @return String.
	 */
	public String getFullName() {
		if ( this.fullName == null ) {
			populate();
		}
		if ( this.fullName == null ) {
			this.fullName = "";
		}
		return this.fullName;
	}

	public void setFullName( String fullName ) {
		this.fullName = fullName;
	}

	public String getPhone() {
		if ( this.phone == null ) {
			populate();
		}
		if ( this.phone == null ) {
			this.phone = "";
		}
		return this.phone;
	}
	/**
	 * @param phone
	 *            The Phone to set.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * @return Returns the Fax.
	 */
	public String getFax() {
		if ( this.fax == null ) {
			populate();
		}
		if ( this.fax == null ) {
			this.fax = "";
		}
		return this.fax;
	}
	/**
	 * @param fax
	 *            The Fax to set.
	 */
	public void setFax(String fax) {
		this.fax = fax;
	}

	public Date getLastLogon() {
		return this.lastLogon;
	}

	public void setLastLogon(Date lastLogon) {
		this.lastLogon = lastLogon;
	}

	public void setDn( String dn ) { 
	    this.dn = dn;
	}
	
	public String getDn( ) { 
	    // The DN is resolved on first call, using this user's own store or, when getUserStore
	    // finds none, the main user store from UserStoreFactory. On any exception dn stays null
	    // and the failure is logged, with the stack trace only at debug level, so the next call
	    // retries.
	    if( this.dn == null ) { 
	        UserStore userStore = this.getUserStore();
	        if( userStore == null ) { 
	            userStore = UserStoreFactory.getSingleton().getUserStore();
	        }
	        try { 
		        dn = userStore.getUserDn( this.getName() );
	        } 
	        catch( Exception e ) { 
	            logger.warn( "getDn: for user '" + this.getName() + "' : " + userStore );
	            if( logger.isDebugEnabled() ) { 
	                logger.warn( "getDn: for user '" + this.getName() + "' : " + userStore, e );
	            }
	        }
	    }
	    return this.dn;
	}
	
	/**
	 * Notes about the user
	 * 
	 * @return String
	 */
	public String getNotes() {
		return this.notes;
	}

	/**
	 * Notes about the user
	 * 
	 * @param notes
	 *            The notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public void deactivate() {
	    this.active = false;
	}
	
	public boolean isActive() {
	    return this.active;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
		this.isPopulatedAdmin = true;
	}

	public boolean isAdmin() {
		// The admin flag is read from the store once and then cached. It is skipped once setAdmin
		// has run or while isCreate is set, so the value given to setAdmin is kept.
		if ( !this.isPopulatedAdmin && !this.isCreate ) {
			try {
				logger.debug("Getting UserStore inside Admin check");
				UserStore store = this.getUserStore();
				// A null store or a UserStoreException leaves isPopulatedAdmin false, so the group
				// check is retried on the next call. In the error case admin reads as false
				// meanwhile.
				if ( store != null ) {
					logger.debug("Found non-NULL UserStore: " + store.getClass().getCanonicalName());
					this.admin = store.isUserInGroup( this.getUserName(), ServerUtils.getAdminGroupName() );
					this.isPopulatedAdmin = true;
				} else {
					logger.debug("Found NULL UserStore. Uh-oh.");
				}
			} catch ( UserStoreException e ) {
				this.admin = false;
				this.isPopulatedAdmin = false;
				logger.error( "Unable to determine if user: " + this.userName + " is an admin", e );
			}
		}
		return this.admin;
	}
	
	/**
	 * Get the vendorId
	 * 
	 * @return Identifier
	 */
	public Identifier getVendorId() {
		return this.vendorId;
	}
	
	public boolean isVendorContact() {
	    // vendorId starts as EMPTY_IDENTIFIER, so a user is a vendor contact only after
	    // setVendorId gives a populated identifier.
	    if( this.getVendorId().isPopulated() ) return true;
	    return false;
	}
	
	/**
	 * Set the vendorId
	 * 
	 * @param vendorId
	 */
	public void setVendorId( Identifier vendorId ) {
		this.vendorId = vendorId;
	}
	
	/**
	 * Set the vendor access code
	 * 
	 * @param vendorAccessCode
	 */
	public void setVendorAccessCode(String vendorAccessCode) {
		this.vendorAccessCode = vendorAccessCode;
	}
	/**
	 * Get vendor access code
	 * 
	 * @return vendor access code
	 */
	public String getVendorAccessCode() {
		return this.vendorAccessCode;
	}
	
	public Identifier getVendorCaseId ( ) {
	    return vendorCaseId;
	}
	
	public void setVendorCaseId ( Identifier vendorCaseId ) {
	    this.vendorCaseId = vendorCaseId;
	}
	
	public VendorContact getVendorContact( ) {
	    // Not cached: each call asks VendorContactManager for the contact matching this user's id.
	    VendorContactManager manager = VendorContactManager.getInstance( AbstractContext.getContext() );
	    return manager.getContact( getId() );
	}

	/**
	 * @return the e-mail addresses joined with ", "
	 */
	public String getEmail() {
		StringBuffer result = new StringBuffer();
		// The separator goes before every address after the first, so ["a", "b"] gives "a, b" and
		// an empty list gives "". Each element is cast to String.
		int counter = 1;
		for ( Iterator i = this.getEmailAddresses().iterator(); i.hasNext(); counter++ ) {
			if ( counter > 1 ) {
				result.append(", ");
			}
			result.append((String) i.next());
		}
		return result.toString();
	}
	
	public UserStore getUserStore() {
		// The main user store is tried first, then the vendor store, and the first whose user
		// group contains this name is cached. If neither does, null is returned and both stores
		// are queried again on the next call. The raw userName is used here, not getUserName.
		if ( this.userStore == null ) {
			UserStore userStore = UserStoreFactory.getSingleton().getUserStore();
			if ( userStore.isUserInGroup(this.userName, ServerUtils.getUserGroupName()) ) {
				this.userStore = userStore;
			} else {
				userStore = VendorStoreFactory.getSingleton().getUserStore();
				if ( userStore.isUserInGroup(this.userName, ServerUtils.getUserGroupName()) ) {
					this.userStore = userStore;
				}
			}
		}
		return this.userStore;
	}
	
	public void setUserStore(UserStore userStore) {
		this.userStore = userStore;
	}
	
	public VendorContact getVendorContactInfo() {
		return this.getVendorContact();
	}
	
	public void setCreate( boolean isCreate ) {
		this.isCreate = isCreate;
	}
	
	protected void addToStringAttributes(ToStringBuilder builder) {
		// Reads the raw fields, so unloaded values show as null and no store lookup is started
		// while building the text.
		builder.append("userName", this.userName)
			.append("server", this.server)
			.append("emailAddresses", this.emailAddresses)
			.append("mailingAddr", this.mailingAddr)
			.append("registeredAddr", this.registeredAddr)
			.append("city", this.city)
			.append("state", this.state)
			.append("zip", this.zip)
			.append("fullName", this.fullName)
			.append("phone", this.phone)
			.append("fax", this.fax)
			.append("lastLogon", this.lastLogon)
			.append("notes", this.notes)
			.append("active", this.active)
			.append("admin", this.admin)
			.append("vendorId", this.vendorId)
			.append("dn", this.dn);
	}
	
	// 
    // interface : Comparable
    // 
	public int compareTo( Object o ) {
		// Orders users by name ignoring case, so "alice" comes before "Bob". The argument must be
		// a User or the cast fails.
		return getUserName().compareToIgnoreCase( ( (User) o ).getUserName() );
	}
	
	// 
    // interface : Comparator
    // 
	public int compare( Object obj1, Object obj2 ) {
		// Arguments are swapped, so compare(a, b) equals b.compareTo(a), and sorting with a User
		// as Comparator gives descending, case-insensitive name order.
		return ( (User) obj2 ).compareTo( obj1 );
	}

    private static final Log logger = LogFactory.getLog( User.class );
	private Server server;
	private String userName;
	private List emailAddresses;
	private String mailingAddr;
	private String registeredAddr;
	private String city;
	private String state;
	private String zip;
	private String fullName;
	private String phone;
	private String fax;
	private Date lastLogon;
	private String notes;
	private String dn;
	private boolean active;
	private boolean admin;
	/**
	 * Both vendor identifiers default to EMPTY_IDENTIFIER rather than null, so getVendorId and
	 * getVendorCaseId return a non-null value unless set to null.
	 */
	private Identifier vendorId = Identifier.EMPTY_IDENTIFIER;
	private Identifier vendorCaseId = Identifier.EMPTY_IDENTIFIER;
	private UserStore userStore;
	/**
	 * isPopulatedAdmin marks the admin flag as already known. isCreate, set through setCreate,
	 * keeps isAdmin from querying the store.
	 */
	private boolean isPopulatedAdmin;
	private boolean isCreate;
	private String vendorAccessCode = null;
}
