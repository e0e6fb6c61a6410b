/*
 * Builds a configuration sync package and rolls it out to devices. createSyncPackage picks an SDK
 * context and checks the folder name type-targetIdentifier. It resolves the model, takes a version
 * from a database sequence, writes the XML into a folder beside the configured package root, and
 * adds it as one download instruction. It stores the package, then finds it again to return its
 * id. deploySyncPackage then attaches devices, found by serial and model number, to that package
 * id and deploys. Configuration comes from a static EConfig that all instances share, fetched on
 * first use.
 */
package com.lanrinor.esrs.portal.ha;

import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.drm.config.EConfig;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.sdk.commons.compression.CompressionType;
import com.lanrinor.drm.sdk.device.DeviceFinder;
import com.lanrinor.drm.sdk.device.Model;
import com.lanrinor.drm.sdk.device.ModelFinder;
import com.lanrinor.drm.sdk.scm.DeployedPackage;
import com.lanrinor.drm.sdk.scm.DownloadInstruction;
import com.lanrinor.drm.sdk.scm.NamedPackage;
import com.lanrinor.drm.sdk.scm.NamedPackageFinder;
import com.lanrinor.drm.sdk.scm.Version;
import com.lanrinor.drm.services.users.UserNotFoundException;
import com.lanrinor.drm.user.AbstractContext;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.UserContext;
import com.lanrinor.esrs.sdk.LanrinorSDKManagerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the manager. It will create a package, add files to it, and deploy 
 * it to a list of devices. To find the device, please see the DeviceFinder class.
 * 
 * Deploying a package, whether new or an update to an existing, is the same.
 * 
 * To get a Device Instance, check out the DeviceFinder API. 
 */
public class HASyncManager {
    
    /**
     * Used when SYNC_FILENAME is not configured. The written file and the name in its download
     * instruction both take this name.
     */
    private static final String DEFAULT_SYNC_XML_FILE = "MDSync.xml";
    /**
     * Folder on the agent side that receives the file when DOWNLOAD_FOLDER is not configured.
     */
    private static final String DEFAULT_SYNC_XML_FILE_DOWNLOAD_PATH = "/sync";
    private static final String DEFAULT_PACKAGE_NAME = "Agent Configuration Sync Package";
    
	/**
	 * Only the parent of this path is used. With this default, package folders go under
	 * C:/ServiceLink/scm/downloads.
	 */
	private static final String LANRINOR_PACKAGE_ROOT_DEFAULT = "C:/ServiceLink/scm/downloads/package";
	private static final String LANRINOR_PACKAGE_ROOT = "com.lanrinor.drm.scm.package-files.root";
	private static final String SYNC_FILENAME = "com.lanrinor.esrs.portal.ha.sync.filename";
	
	private static final String DOWNLOAD_FOLDER = "com.lanrinor.esrs.portal.ha.sync.agent-download-folder";
	private static final String SYNC_PACKAGE_NAME = "com.lanrinor.esrs.portal.ha.sync.package-name";
	/**
	 * Each run advances the sequence, so every created package gets a new version number.
	 */
	private static final String SEQUENCE_NEXTVAL_SELECT = "SELECT sync_package_version_seq.nextval FROM dual";
	/**
	 * Gives the user name for user-scoped SDK contexts and the JDBC connection for the sequence
	 * query.
	 */
	private Context context = null;
	/**
	 * Static and shared by all instances. It stays null until getEConfig first runs.
	 */
	private static EConfig config;
    
	/**
	 * Creates a manager working with the given user context.
	 * @param context the user context
	 */
	private HASyncManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Gets a running instance for the given user
	 * @param username
	 * @return An instance of this class used to create and deploy packages
	 * @throws LanrinorSDKManagerException 
	 */
	public static HASyncManager getInstance(String username) throws LanrinorSDKManagerException {
	    Context context = null;
		try {
			// The named user is bound on top of the system context, and an unknown name fails here
			// rather than later.
			context = new UserContext(username, AbstractContext.getContext().getSystemContext());
		} catch (UserNotFoundException e) {
			// The stack trace goes to standard error before the exception is rethrown with the
			// USER_NOT_FOUND code.
			e.printStackTrace();
			throw new LanrinorSDKManagerException(LanrinorSDKManagerException.USER_NOT_FOUND, e);
		}
		return new HASyncManager(context);
	}
	
	/**
	 * Gets a running instance for the factory context
	 * @return An instance of this class used to create and deploy packages
	 */
	public static HASyncManager getInstance() {
		// Uses the current factory context as is, with no user lookup, so this form cannot fail on
		// an unknown user.
		return new HASyncManager(AbstractContext.getContext());
	}
	
	public Identifier createSyncPackage(String modelNumber,  String type, String targetIdentifier, String syncFileXML, boolean isFromUser) throws PackageCreationException {
        try {
            logger.debug("creating package for model: " + modelNumber);
            com.lanrinor.drm.sdk.Context sdkContext;
            // With isFromUser, the SDK context carries this manager's user name. Otherwise
            // Context.create() is called without one.
            if (isFromUser) {
                sdkContext = com.lanrinor.drm.sdk.Context.create(context.getUserName());
            } else {
                sdkContext = com.lanrinor.drm.sdk.Context.create();
            }
            // For example, type "agent" and target "GW01" give the folder name "agent-GW01".
            String newFolderName = type + "-" + targetIdentifier;
            // The check runs before any lookup or file write. A type of "a/b" gives "a/b-GW01",
            // whose parent is "a", so it is rejected.
            if (!isSingleFolderName(newFolderName)) {
                throw new PackageCreationException("Invalid sync package folder name: " + newFolderName);
            }
            // If the model lookup yields null, getId throws NullPointerException, and the catch
            // below wraps it as PackageCreationException.
            Identifier modelId = getModel(modelNumber, sdkContext).getId();
            
            // A failed sequence query fails the package.
            Version version = new Version(sdkContext, getPackageSequenceValue());
            
            // The configured package name is read again in findNamedPackage. Both reads must
            // return the same value for the lookup to match.
            NamedPackage pack = new NamedPackage(sdkContext, getPackageName(), modelId, version, getPackageName());
        	
        	// This only builds the path; writeFiles creates the directories.
        	String folder = createSCMPackageFolder(newFolderName);
        	//write the file. This will create one .xml
        	String filename = writeFiles(syncFileXML, folder);
        	// Both flags are false, so the instruction gets CompressionType.NONE.
        	pack.addInstruction(createDownloadInstruction(filename,false,false));
        	
        	// The package must be stored first, because the lookup that follows finds it by model,
        	// version and name.
        	pack.store();
        	
        	//get the packageId back
        	return findNamedPackage(modelId, sdkContext, version);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass. It
            // comes from opening the output file.
            throw new PackageCreationException("Unable to create conf sync file", e);
        } catch (IOException e) {
            throw new PackageCreationException("Unable to write conf sync file", e);
        } catch (NullPointerException e) {
        	// A NullPointerException is reported with the same message as a file that could not be
        	// created.
        	throw new PackageCreationException("Unable to create conf sync file", e);
        }
    }
    
    /**
     * Accepts one plain path element. "agent-GW01" passes. "x/y" has a parent and fails. "x/"
     * fails because File drops the trailing separator, so getName gives "x", which differs from
     * the input. "." and ".." fail explicitly.
     */
    private static boolean isSingleFolderName(String name) {
    	File nameFile = new File(name);
    	return nameFile.getParent() == null
    			&& !nameFile.isAbsolute()
    			&& nameFile.getName().equals(name)
    			&& !".".equals(name)
    			&& !"..".equals(name);
    }

    /**
     * Example: with the default root, the result is the root's parent, then a separator,
     * "agent-GW01", and a trailing separator.
     */
    private String createSCMPackageFolder(String newFolderName) {
    	String folder = com.lanrinor.esrs.portal.ha.HASyncManager
    			.getEConfig().getStringProperty(LANRINOR_PACKAGE_ROOT,
    					LANRINOR_PACKAGE_ROOT_DEFAULT);
		logger.debug("baseFolder is:"+folder);
    	File f = new File(folder);
    	folder = f.getParent();
    	folder = folder + File.separator + newFolderName + File.separator;
    	return folder;
	}

	/**
	 * The version comes from the sequence, which is what separates this package from earlier ones
	 * with the same model and name.
	 */
	private Identifier findNamedPackage(Identifier modelId, com.lanrinor.drm.sdk.Context sdkContext, Version version) {
        NamedPackageFinder nFinder = new NamedPackageFinder(sdkContext);                
        nFinder.setModelId(modelId);
        nFinder.setVersion(version);
        nFinder.setName(getPackageName());
        NamedPackage pack = nFinder.find();
        return pack.getId();
    }
	
	/**
	 * Reads the configuration on every call. It is public and static, so it needs no instance.
	 */
	public static String getPackageName() {
		return com.lanrinor.esrs.portal.ha.HASyncManager
				.getEConfig().getStringProperty(
						SYNC_PACKAGE_NAME, DEFAULT_PACKAGE_NAME);
	}
    
    /**
     * One DeviceFinder is reused; each loop pass sets both serial and model before calling find.
     * All devices are added before the single deploy call. An empty list deploys with no devices
     * added.
     */
    public void deploySyncPackage(Identifier packageId, List<DeviceIdentification> deviceIds, boolean isFromUser) {
    	com.lanrinor.drm.sdk.Context sdkContext;
    	if (isFromUser) {
    		sdkContext = com.lanrinor.drm.sdk.Context.create(context.getUserName());
    	} else {
    		sdkContext = com.lanrinor.drm.sdk.Context.create();
    	}
    	DeployedPackage dp = new DeployedPackage(sdkContext, packageId);
    	
    	DeviceFinder df = new DeviceFinder(sdkContext);    	
    	
    	for (DeviceIdentification id : deviceIds) {
            logger.debug("Adding deviceId: " + id.getSerialNumber() + ":" + id.getModelNumber() + " to deployed package " + packageId.toString());
    		df.setSerialNumber(id.getSerialNumber());
    		// The model is resolved by its number on every pass, even when several devices share
    		// one model.
    		df.setModel(getModel(id.getModelNumber(), sdkContext));
    		dp.addDevice(df.find());
    	}
        
    	dp.deploy();
    }
    
    /**
     * A failed query is logged and thrown as PackageCreationException. With no row, getInt
     * throws SQLException, so that case fails too.
     */
    protected int getPackageSequenceValue() throws PackageCreationException {
        int sequenceVal = 0;
        Connection conn = null;
        Statement stmt = null;
        
        try {
            // The connection comes from this manager's user context, and it is released in the
            // finally block.
            conn = JdbcUtils.getConnection(context);
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(SEQUENCE_NEXTVAL_SELECT);
            // The result of next() is not checked. The no-row case is left to getInt, as described
            // above.
            if (rs != null) {
              rs.next();
              sequenceVal = rs.getInt(1);
            }
            
            if (logger.isTraceEnabled()) {
                logger.trace("nextpackagesequence() => " + sequenceVal);
            }
        } catch (SQLException ex) {
            logger.error("Error determining next package sequence value", ex);
            throw new PackageCreationException("Unable to determine the sync package version", ex);
        } finally {
            JdbcUtils.cleanup(conn, stmt);
        }
        return sequenceVal;
    }
    
    /**
     * Looks up the model whose name equals the given model number.
     */
    private Model getModel(String modelNumber, com.lanrinor.drm.sdk.Context sdkContext) {
    	ModelFinder mf = new ModelFinder(sdkContext);
		mf.setName(modelNumber);
    	return mf.find();
    }
    
    /**
     * File.delete removes only a file or an empty directory. A folder that still holds files stays
     * in place.
     */
    private void deleteFolder(String folder){
    	File f = new File(folder);
    	f.delete();
    }

	/**
	 * The folder already ends with a separator, so the path has two, as in
	 * ".../agent-GW01//MDSync.xml". File normalises these to one.
	 */
	private String writeFiles(String fileContents, String folder) throws IOException {
		logger.debug("Creating the files in folder:"+folder);
		//Create the folder if it doesn't exists
		new File(folder).mkdirs();
		// The sync file name can be configured. The download instruction later uses this same
		// name.
		String syncFile = com.lanrinor.esrs.portal.ha.HASyncManager.getEConfig().getStringProperty(SYNC_FILENAME, DEFAULT_SYNC_XML_FILE);
		String filename = folder + "/" + syncFile;
    	writeXMLToFile(fileContents, filename);
    	return filename;    	
	}

	private void writeXMLToFile(String fileContents, String filename)
			throws IOException {
		// FileOutputStream truncates an existing file. PrintStream encodes with the platform
		// default charset and records write errors internally instead of throwing them.
		FileOutputStream out = new FileOutputStream(filename);
    	PrintStream p = new PrintStream( out );
    	p.print (fileContents);
    	p.close();
	}
    
	
    
    private DownloadInstruction createDownloadInstruction(String filePath, boolean compressed, boolean execute) throws IOException{
    	// length() is read after the file is written, so the instruction records the written size.
    	File f = new File(filePath);
        String agentFolder = com.lanrinor.esrs.portal.ha.HASyncManager.getEConfig().getStringProperty(
		DOWNLOAD_FOLDER,
		DEFAULT_SYNC_XML_FILE_DOWNLOAD_PATH);
        // An empty identifier is passed, and the file's own name is used as its name on the agent.
        DownloadInstruction di = new DownloadInstruction(Identifier.EMPTY_IDENTIFIER, agentFolder, f, f.getName(), f.length(), true, execute, compressed, compressed?CompressionType.TAR_GZIP:CompressionType.NONE, "fake-hash-value", true);
        logger.debug("creating Downloadinstruction" + di);
        return di;
    }
    
	/**
	 * Fetched once, then shared by every instance through the static field.
	 */
	private static EConfig getEConfig() {
		if (config == null) {
			setConfig(EConfigFactory.getSingleton());
		} 
		return config;
	}
	
	private static void setConfig(EConfig config) {
		HASyncManager.config = config;
	}
    
    /**
     * Declared last, but it is set during class initialisation, before any method can run.
     */
    private static final Log logger = LogFactory.getLog(HASyncManager.class);

}
