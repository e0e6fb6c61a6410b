/*
 * Keeps application users in step between a database record, reached through UserMapper, and an
 * external user store, reached through UserStore and AdminUserStore. One manager is cached per
 * Context by getInstance. Most writes change the admin user store first through UserStoreCommand,
 * then the database inside a Transaction, then record an audit entry with one of the private
 * message classes. Reads run either in NON_COMMITTING transactions or on a connection that the
 * finally block cleans up. synchronizeWithUserStore rebuilds the database from the store and then
 * rebuilds the group-to-user links; group reads for a user come from the database and also queue a
 * refresh of that user's groups.
 */
package com.lanrinor.drm.services.users;

import com.lanrinor.common.cache.Cache;
import com.lanrinor.common.jdbc.JdbcUtils;
import com.lanrinor.common.jdbc.Transaction;
import com.lanrinor.common.sdk.id.Identifier;
import com.lanrinor.common.user.AdminUserStore;
import com.lanrinor.common.user.PasswordExpirationException;
import com.lanrinor.common.user.UserAttribute;
import com.lanrinor.common.user.UserStore;
import com.lanrinor.common.user.UserStoreCommand;
import com.lanrinor.common.user.UserStoreException;
import com.lanrinor.common.util.BeanTransformer;
import com.lanrinor.common.util.ParamUtils;
import com.lanrinor.common.util.RegExUtils;
import com.lanrinor.drm.audit.AuditMessage;
import com.lanrinor.drm.audit.Auditor;
import com.lanrinor.drm.config.EConfigFactory;
import com.lanrinor.drm.entity.role.Role;
import com.lanrinor.drm.sdk.audit.AuditCategory;
import com.lanrinor.drm.security.Principal;
import com.lanrinor.drm.security.Privilege;
import com.lanrinor.drm.server.Server;
import com.lanrinor.drm.server.ServerManagementException;
import com.lanrinor.drm.server.ServerManager;
import com.lanrinor.drm.services.common.EntityAlreadyExistsException;
import com.lanrinor.drm.services.common.IdleTimeoutCache;
import com.lanrinor.drm.services.roles.RoleManagementException;
import com.lanrinor.drm.services.roles.RoleManager;
import com.lanrinor.drm.services.usergroups.UserGroup;
import com.lanrinor.drm.services.usergroups.UserGroupManager;
import com.lanrinor.drm.user.Context;
import com.lanrinor.drm.user.SystemContext;
import com.lanrinor.drm.user.UserStoreFactory;
import com.lanrinor.drm.user.UserStoreFactoryException;
import com.lanrinor.drm.util.Emailer;
import com.lanrinor.drm.util.ServerUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Create instances only through getInstance, so that callers sharing a Context share one manager.
 * The protected constructor lets subclasses supply their own UserStore.
 */
public class UserManager {
   /**
    * The context this manager was created for, and its key in INSTANCES. Its user and user id are
    * the actor in audits and the subject of the administrator checks.
    */
   private final Context context;
   /**
    * The store used for read-only listing, for example group members and group descendants.
    * Changes go through an AdminUserStore fetched from UserStoreFactory instead.
    */
   protected UserStore userStore;
   /**
    * Resolved from the system context in the constructor, not from the caller's context, so it is
    * shared with managers built for other contexts.
    */
   private final UserMapper mapper;
   /**
    * Stays null if the ServerManager lookup in the constructor fails. findUser(String) passes it
    * on to the two-argument form, which runs ParamUtils.checkNull on it.
    */
   private Server localServer;
   private static Log logger = LogFactory.getLog(UserManager.class);
   private static Auditor auditor = Auditor.getAuditor(UserManager.class);
   /**
    * Replaces each element by its "name" property. storeUserGroupAssignments uses it to turn sets
    * of UserGroup objects into names before handing them to the admin store.
    */
   private static final Transformer NAME_TRANSFORMER = new BeanTransformer("name");
      /**
       * Keyed by Context and backed by an idle-timeout cache. A manager that is evicted is rebuilt
       * on the next getInstance for that context.
       */
      private static final Cache INSTANCES = new IdleTimeoutCache();
   /**
    * Synchronized so that two threads asking for the same context cannot both miss the cache and
    * each build a manager. Context equality decides which callers share an instance.
    */
   public static synchronized UserManager getInstance(Context context) {
      ParamUtils.checkNull("context", context);
      UserManager manager = (UserManager)INSTANCES.get(context);
      if (manager == null) {
         manager = new UserManager(context);
         INSTANCES.put(context, manager);
      }
      return manager;
   }
   
    /**
     * Returns nothing: the store reports an expiring password by throwing
     * PasswordExpirationException. The store asked is the one attached to the user's record on the
     * local server.
     */
    public void isPasswordExpiring(String userName)
        throws UserNotFoundException, UserManagementException, PasswordExpirationException {
        if(logger.isTraceEnabled()) {
            logger.trace("isPasswordExpiring(" + userName + ")");
        }
        User user=findUser(userName);
        user.getUserStore().isPasswordExpiring(userName);
    }
    /**
     * Looks up the user's record on the local server and creates one on first login. A new record
     * is marked inactive unless a user store exists and reports membership in the configured user
     * group. An active user gets the current time as last logon, written and committed together
     * with any creation. An inactive user, whether found or just created, is reported as
     * UserNotFoundException. That throw comes before the commit, so this method never commits the
     * row it created.
     */
    public User loginUser(String username) throws UserNotFoundException, UserManagementException {
      ParamUtils.checkNull("username", username);
      if (logger.isTraceEnabled()) {
         logger.trace("loginUser(" + username + ")");
      }
      Connection conn = null;
      try {
         try {
            conn = JdbcUtils.getConnection(this.context);
            // Autocommit is off so that the create, populate and last-logon update land in the
            // single commit further down.
            conn.setAutoCommit(false);
            User user = this.mapper.find(username, this.localServer, conn);
            if (logger.isDebugEnabled()) {
               logger.debug("Found: " + user);
            }
            if (user == null) {
               user = new User(username, this.localServer, new Date());
               String userGroup = ServerUtils.getUserGroupName();
               // Passing true here matches the includeParentGroups meaning used in
               // getAncestorGroupsForUser, so membership may come through a parent group.
               if (user.getUserStore() == null || !user.getUserStore().isUserBelongToGroup(username, userGroup, true)) {
                  user.deactivate();
               }
               user = this.mapper.create(user, conn);
               this.mapper.populate(user, conn);
            }
            if (user.isActive()) {
               user.setLastLogon(new Date());
               this.mapper.update(user, conn);
               conn.commit();
               if (logger.isTraceEnabled()) {
                  logger.trace("loginUser => " + user);
               }
            } else {
               throw new UserNotFoundException(user.getId(), username);
            }
            return user;
         } catch (SQLException ex) {
            logger.error("Error logging in user " + username, ex);
            JdbcUtils.rollback(conn);
            throw new UserManagementException(ex);
         } catch (UserStoreException ex) {
            logger.error("Error populating user " + username, ex);
            JdbcUtils.rollback(conn);
            throw new UserManagementException(ex);
         } catch (EntityAlreadyExistsException ex) {
            logger.error("Error populating user " + username, ex);
            JdbcUtils.rollback(conn);
            throw new UserManagementException(ex);
         }
      } finally {
         JdbcUtils.cleanup(conn);
      }
   }
   /**
    * Database-only creation: inserts the record, fills it from the store on the same connection
    * and commits. It then audits with the context's user as actor and sends the welcome email, if
    * that is enabled. The store itself is not changed here, which is why the full createUser path
    * calls this after creating the store entry.
    */
   public User createUser(final User user) throws UserManagementException {
      ParamUtils.checkNull("user", user);
      if (logger.isTraceEnabled()) {
         logger.trace("createUser(" + user + ")");
      }
      try {
         User newUser = (User)(new Transaction(Transaction.COMMITTING) {
            public Object execute(Connection conn) throws SQLException {
               User newUser = UserManager.this.mapper.create(user, conn);
               UserManager.this.mapper.populate(newUser, conn);
               return newUser;
            }
         }).execute(this.context);
         // The audit is skipped when the mapper returns no user. sendEmail below still runs in
         // that case.
         if (newUser != null) {
            auditor.audit(new CreateUserAuditMessage(this.context.getUserId(), newUser.getUserName()), this.context);
         }
         this.sendEmail(newUser);
         if (logger.isTraceEnabled()) {
            logger.trace("createUser => " + newUser);
         }
         return newUser;
      } catch (SQLException ex) {
         logger.error("Problem creating user " + user, ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Differs from createUser(User) in three ways: it does not populate from the store, the audit
    * names the new user's own id as actor, and no email is sent.
    */
   public User createDatabaseUser(final User user) throws UserManagementException {
      ParamUtils.checkNull("user", user);
      if (logger.isTraceEnabled()) {
         logger.trace("createDatabaseUser(" + user + ")");
      }
      try {
         User newUser = (User)(new Transaction(Transaction.COMMITTING) {
            public Object execute(Connection conn) throws SQLException {
               return UserManager.this.mapper.create(user, conn);
            }
         }).execute(this.context);
         if (newUser != null) {
            auditor.audit(new CreateUserAuditMessage(newUser.getId(), newUser.getUserName()), this.context);
         }
         if (logger.isTraceEnabled()) {
            logger.trace("createDatabaseUser => " + newUser);
         }
         return newUser;
      } catch (SQLException ex) {
         logger.error("Problem database creating user " + user, ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Shortcut with no extra groups. The user still joins the user group, and the admin group as
    * well if flagged.
    */
   public User createUser(User user, String password) throws UserManagementException {
      return this.createUser(user, password, new UserGroup[0]);
   }
   public User createUser(User user, final String password, UserGroup[] userGroups) throws UserManagementException {
      return this.createUser(user, password, userGroups, false);
   }
   /**
    * Fails with UserManagementException through getAdminUserStore when the factory yields no admin
    * store for this context.
    */
   public User createUser(User user, String password, UserGroup[] userGroups, boolean isPasswordExpired) throws UserManagementException {
      AdminUserStore adminUserStore = this.getAdminUserStore();
      return this.createUser(adminUserStore, user, password, userGroups, isPasswordExpired);
   }
   /**
    * Adds a user to both the store and the database. An active record with the same name is
    * rejected. The store entry is created only when the name is not already a member of the user
    * or admin group, compared case-insensitively. With no usable record, the database record is
    * then created through createUser(User). An inactive record whose name was absent from the
    * store is instead reactivated in place and audited as an add. If the name was already in the
    * store, the record lookup is discarded and a fresh database record is created.
    */
   public User createUser(final AdminUserStore adminUserStore, final User user, final String password, UserGroup[] userGroups, final boolean isPasswordExpired) throws UserManagementException {
       if (logger.isTraceEnabled()) {
           logger.trace("addUser(" + user + ", " + Arrays.asList(userGroups) + ")");
       }
       ParamUtils.checkNull("user", user);
       ParamUtils.checkNull("userGroups", userGroups);
       if (password == null) {
           throw new IllegalArgumentException("'password' cannot be null");
       } else {
           User curUser = this.findUser(user.getUserName());
           if (curUser != null && curUser.isActive()) {
               throw new EntityAlreadyExistsException("A user named: " + curUser.getUserName() + " already exists in the database.");
           } else {
               try {
                   // One slot is reserved for the user group and a second for the admin group when
                   // the user is flagged admin. For example, two requested groups for an admin
                   // give four names: the two groups, then the admin group, then the user group.
                   int arraySize = user.isAdmin() ? userGroups.length + 2 : userGroups.length + 1;
                   final String[] addToGroups = new String[arraySize];
                   int i = 0;
                   for (i = 0; i < userGroups.length; i++) {
                       addToGroups[i] = userGroups[i].getName();
                   }
                   if (user.isAdmin()) {
                       addToGroups[i] = ServerUtils.getAdminGroupName();
                       addToGroups[i + 1] = ServerUtils.getUserGroupName();
                   } else {
                       addToGroups[i] = ServerUtils.getUserGroupName();
                   }
                   // The member list comes from this.userStore, not the admin store passed in.
                   // Admin-group members are appended to the user-group list, so names in either
                   // group count.
                   List userList = (List) (new UserStoreCommand() {
                       protected void doExecute() {
                           String userGroupName = ServerUtils.getUserGroupName();
                           String adminGroupName = ServerUtils.getAdminGroupName();
                           List userList = UserManager.this.userStore.getUsersInGroup(userGroupName);
                           userList.addAll(UserManager.this.userStore.getUsersInGroup(adminGroupName));
                           this.setResult(userList);
                       }
                   }).executeCommand();
                   // Lowercases the combined list in place so that the contains check below
                   // ignores case; "JSmith" in the store matches a request for "jsmith".
                   CollectionUtils.transform(userList, new Transformer() {
                       public Object transform(Object obj) {
                           return obj.toString().toLowerCase();
                       }
                   });
                   if (logger.isDebugEnabled()) {
                       logger.debug("User list => " + userList);
                   }
                   if (!userList.contains(user.getUserName().toLowerCase())) {
                       (new UserStoreCommand() {
                           protected void doExecute() throws UserStoreException {
                               adminUserStore.createUser(user.getUserName(), user.getFullName(), password, user.getAttributeMap(), addToGroups, isPasswordExpired);
                           }
                       }).execute();
                   } else {
                       // Clearing curUser sends the code to the database-create branch, even when
                       // an inactive record was found, because the store already knows the name.
                       curUser = null;
                   }
                   if (curUser == null) {
                       return this.createUser(user);
                   } else {
                       if (!curUser.isActive()) {
                           // The update writes status 1; the user written and returned is active too.
                           final User modifyUser = new User(curUser.getId(), curUser.getName(), curUser.getServer(), curUser.getLastLogon(), true);
                           // The dn is copied because the reactivated object is built from scratch
                           // and the mapper writes this object as is.
                           modifyUser.setDn(curUser.getDn());
                           (new Transaction(Transaction.COMMITTING) {
                               public Object execute(Connection conn) throws SQLException {
                                   UserManager.this.mapper.update(modifyUser, conn);
                                   return null;
                               }
                           }).execute(this.context);
                           // The request's attributes are set on the returned object after the
                           // update has run, so they reach the caller but not this database write.
                           curUser = modifyUser;
                           curUser.setAttributes(user.getAttributeMap());
                       }
                       // This is an AddUser audit, distinct from the CreateUser audit written when
                       // createUser(User) handles the record.
                       auditor.audit(new UserManager.AddUserAuditMessage(this.context.getUserId(), curUser.getUserName()), this.context);
                       return curUser;
                   }
               } catch (UserStoreException e) {
                   if (logger.isErrorEnabled()) {
                       logger.error("Error adding user: " + user.getUserName() + " to the directory server: " + e.getMessage(), e);
                   }
                   throw new UserManagementException("Error adding user: " + user.getUserName() + " to the directory server", e);
               } catch (SQLException e) {
                   if (logger.isErrorEnabled()) {
                       logger.error("Error adding user: " + user.getUserName() + " to the directory server: " + e.getMessage(), e);
                   }
                   throw new UserManagementException("Error re-activating user: " + user.getUserName(), e);
               }
           }
       }
   }

    /**
     * Changes attributes and admin status only; a null password leaves the password untouched.
     */
    public User modifyUser(User user) throws UserManagementException {
        return this.modifyUser(user, null);
    }

    /**
     * Takes the admin store straight from the factory, without the null check that
     * getAdminUserStore performs.
     */
    public User modifyUser(User user, String password) throws UserManagementException {
        AdminUserStore adminUserStore = UserStoreFactory.getSingleton().getAdminUserStore(this.context);
        return this.modifyUser(adminUserStore, user, password);
    }

    /**
     * Requires an existing database record for user.getId(). It sends only changed attributes to
     * the store, evicts the mapper's cached entry, changes the password when one is given, and
     * reconciles admin-group membership with user.isAdmin(). Each change is audited separately.
     * The result is read again from the database after all store calls, so the caller sees the
     * refreshed record.
     */
    public User modifyUser(final AdminUserStore adminUserStore, final User user, final String password) throws UserManagementException {
        if(logger.isTraceEnabled()) {
            logger.trace("modifyUser(" + adminUserStore + "," + user + ")");
        }
        
        ParamUtils.checkNull("user", user);
        
        if(this.getUser(user.getId()) == null) {
            throw new IllegalArgumentException("Cannot modify a user that does not exist in the database");
        }
    
        try {
            final String userName = user.getUserName();
            UserStoreCommand getAttributesCommand = new UserStoreCommand() {
                protected void doExecute() throws UserStoreException {
                    this.setResult(adminUserStore.getUserAttributes(userName, UserAttribute.VALUES));
                }
            };
        
            // Reads every attribute listed in UserAttribute.VALUES, so the comparison below covers
            // all attributes the requested map can hold.
            Map currentAttributes = (Map) getAttributesCommand.executeCommand();
            final Map newAttributes = user.getAllAttributes();
        
            // Drops entries whose value equals the stored one. With stored {EMAIL=a, PHONE=b} and
            // requested {EMAIL=a, PHONE=c}, only PHONE=c is written and named in the audit.
            Iterator i = newAttributes.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                Object value = currentAttributes.get(entry.getKey());
                if (ParamUtils.equals(value, entry.getValue())) {
                    i.remove();
                }
            }

            if (!newAttributes.isEmpty()) {
                UserStoreCommand setAttributes = new UserStoreCommand() {
                    protected void doExecute() throws UserStoreException {
                        adminUserStore.changeAttributes(userName, newAttributes);
                    }
                };
                setAttributes.execute();
                // The audit message casts each key to UserAttribute, so the requested map must be
                // keyed by UserAttribute.
                auditor.audit(new UserManager.ModifyUserAttributesAuditMessage(this.context.getUserId(), user.getUserName(), newAttributes.keySet()), this.context);
            } else if (logger.isDebugEnabled()) {
                logger.debug("No user attributes have changed, skipping the attribute update");
            }
            
            // invalidate the information in the cache
            mapper.invalidate(user.getId());
            

            if (password != null) {
                UserStoreCommand changePasswordCommand = new UserStoreCommand() {
                    protected void doExecute() throws UserStoreException {
                        adminUserStore.changePassword(userName, password);
                    }
                };
                changePasswordCommand.execute();
                // The subject here is the modified user's id, not the actor, and this message
                // carries no arguments.
                auditor.audit(new UserManager.ModifyUserPasswordAuditMessage(user.getId()), this.context);
                if (logger.isDebugEnabled()) {
                    logger.debug("Successfully changed the directory server password for user: " + userName);
                }
            }

            String adminGroup = ServerUtils.getAdminGroupName();
            // Current membership counts inherited membership (true), so a user who is admin only
            // through a parent group is not added again.
            boolean isCurrentAdmin = adminUserStore.isUserBelongToGroup(userName, adminGroup, true);
            if (user.isAdmin() != isCurrentAdmin) {
                // Group operations take a collection, so the admin group is wrapped in a
                // one-element list.
                final List groups = Arrays.asList(new String[]{adminGroup});
                if (user.isAdmin()) {
                    UserStoreCommand userStoreCommand = new UserStoreCommand() {
                        protected void doExecute() throws UserStoreException {
                            adminUserStore.addUserToGroups(userName, groups);
                        }
                    };
                    userStoreCommand.execute();
                    auditor.audit(new UserManager.AddUserToAdminGroupAuditMessage(this.context.getUserId(), userName), this.context);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Successfully added user: " + userName + " to the ServiceLink administrators group");
                    }
                } else {
                    UserStoreCommand userStoreCommand = new UserStoreCommand() {
                        protected void doExecute() throws UserStoreException {
                            adminUserStore.removeUserFromGroups(userName, groups);
                        }
                    };
                    userStoreCommand.execute();
                    auditor.audit(new UserManager.RemoveUserFromAdminGroupAuditMessage(this.context.getUserId(), userName), this.context);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Successfully removed user: " + userName + " from the ServiceLink administrators group");
                    }
                }
            }
        } catch (UserStoreFactoryException e) {
            throw new UserManagementException("An error occured retrieving the user store factory", e);
        } catch (UserStoreException e) {
            throw new UserManagementException("An error occured while modifying the attributes for user: " + user, e);
        }
        return this.getUser(user.getId());
    }
    /**
     * Uses getAdminUserStore, so a missing admin store fails before anything is removed.
     */
    public void removeUser(User user) throws UserManagementException {
        AdminUserStore adminStore = this.getAdminUserStore();
        this.removeUser(adminStore, user);
    }
   /**
    * Removes an active user from the store first and then deletes the database row, auditing the
    * removal. An inactive record causes only a debug message and is left in place. The record is
    * read again by id so the current active flag decides, not the caller's copy. If the database
    * delete fails, the store entry has already been deleted.
    */
   public void removeUser(final AdminUserStore adminStore, final User user) throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("removeUser(" + adminStore + "," + user + ")");
      }
      ParamUtils.checkNull("user", user);
      // user.getId() must be non-null here; an empty id is rejected before any lookup.
      if (user.getId().isEmpty()) {
         throw new IllegalArgumentException("'user.id' cannot be empty");
      } else {
         final User theUser = this.getUser(user.getId());
         if (theUser == null) {
            throw new UserManagementException("User: " + user.getUserName() + " has already been removed");
         } else {
            try {
               if (theUser.isActive()) {
                  UserStoreCommand userStorecommand = new UserStoreCommand() {
                     protected void doExecute() {
                        adminStore.deleteUser(theUser.getUserName());
                     }
                  };
                  userStorecommand.execute();
                  Transaction transaction = new Transaction(Transaction.COMMITTING) {
                     public Object execute(Connection conn) throws SQLException {
                        UserManager.this.mapper.delete(theUser, conn);
                        return null;
                     }
                  };
                  transaction.execute(this.context);
                  if (logger.isTraceEnabled()) {
                     logger.trace("removeUser(" + theUser + ") => User Successfully Removed");
                  }
                  auditor.audit(new UserManager.RemoveUserAuditMessage(this.context.getUserId(), theUser.getUserName()), this.context);
               } else if (logger.isDebugEnabled()) {
                  logger.debug("Cannot remove user: " + user.getUserName() + " because user is already inactive");
               }
            } catch (UserStoreException e) {
               logger.error("removeUser: Error removing user " + user.getUserName() + " from user groups " + e.getMessage(), e);
               e.printStackTrace();
               throw new UserManagementException("Error removing user: " + user.getUserName() + " from user groups ");
            } catch (SQLException e) {
               throw new UserManagementException(" from user groups ");
            }
         }
      }
   }
   /**
    * Attributes come from the store through the mapper. Store failures are logged and rethrown as
    * UserManagementException.
    */
   public Map getUserAttributes(User user) {
      try {
         return this.mapper.getUserAttributes(user);
      } catch (UserStoreException ex) {
         logger.error("Error retrieving user attributes from LDAP ", ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Fills the given user object in place through the mapper, using the NON_COMMITTING mode that
    * the read paths here use.
    */
   public void populateUserAttributes(final User user) {
      try {
         Transaction transaction = new Transaction(Transaction.NON_COMMITTING) {
            public Object execute(Connection conn) throws SQLException {
               UserManager.this.mapper.populate(user, conn);
               return null;
            }
         };
         transaction.execute(this.context);
      } catch (SQLException ex) {
         logger.error("Error populatng user attributes from LDAP ", ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Uses the local server. The result is whatever the mapper finds, so null when no record
    * exists, as loginUser's null check shows.
    */
   public User findUser(String username) throws UserManagementException {
      ParamUtils.checkNull("username", username);
      if (logger.isTraceEnabled()) {
         logger.trace("findUser(" + username + ")");
      }
      User user = this.findUser(username, this.localServer);
      if (logger.isTraceEnabled()) {
         logger.trace("findUser => " + user);
      }
      return user;
   }
   /**
    * checkPopulated applies to the name and checkNull to the server, so a null localServer fails
    * here.
    */
   public User findUser(final String username, final Server server) throws UserManagementException {
      ParamUtils.checkPopulated("username", username);
      ParamUtils.checkNull("server", server);
      if (logger.isTraceEnabled()) {
         logger.trace("findUser(" + username + ", " + server + ")");
      }
      try {
         User user = (User)(new Transaction(Transaction.NON_COMMITTING) {
            public Object execute(Connection conn) throws SQLException {
               return UserManager.this.mapper.find(username, server, conn);
            }
         }).execute(this.context);
         if (logger.isTraceEnabled()) {
            logger.trace("findUser => " + user);
         }
         return user;
      } catch (SQLException ex) {
         logger.error("Problem finding user named " + username + " on server " + server, ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Passes the criteria to the mapper unchanged. SQL failures become UserManagementException.
    */
   public UserList findUsers(final UserSearchCriteria criteria) {
      ParamUtils.checkNull("criteria", criteria);
      if (logger.isTraceEnabled()) {
         logger.trace("findUsers(" + criteria + ")");
      }
      try {
         UserList users = (UserList)(new Transaction(Transaction.NON_COMMITTING) {
            public Object execute(Connection conn) throws SQLException {
               return UserManager.this.mapper.find(criteria, conn);
            }
         }).execute(this.context);
         if (logger.isTraceEnabled()) {
            logger.trace("findUsers(" + criteria + ") => " + users);
         }
         return users;
      } catch (SQLException ex) {
         logger.error("Error finding users: " + criteria, ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Lets the mapper reconcile the database with the store, releases the connection, then rebuilds
    * the group links. Any failure throws before that rebuild, so it runs only after a successful
    * reconcile.
    */
   public void synchronizeWithUserStore() throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("synchronizeWithUserStore()");
      }
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
         this.mapper.synchronizeWithUserStore(conn);
      } catch (SQLException ex) {
         logger.error("Error synchronizing with user store", ex);
         throw new UserManagementException(ex);
      } catch (UserStoreException ex) {
         logger.error("Error getting all users", ex);
         throw new UserManagementException(ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
      logger.debug("Populating users to group map");
      this.populateUsersToGroupMap();
   }
   /**
    * For each active group with a name, replaces the group's stored member links: it deletes them,
    * inserts the members reported for that group, then inserts every admin not already among them.
    * Admins are therefore linked to every group. For example, members [a, b] and admins [a, c]
    * give links a, b, then c. A failure for one group is logged at debug and the loop moves on.
    * SQL or store failures end the whole rebuild with only a log entry.
    */
   public void populateUsersToGroupMap() {
      UserGroupManager manager = UserGroupManager.getInstance(this.context);
      List groups = manager.getAllActiveUserGroups();
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
      } catch (SQLException ex) {
         logger.error("Error getting database connection", ex);
         // Without a connection nothing can be rebuilt, so the method logs and returns instead of
         // throwing.
         return;
      }
      try {
         List allUsers = this.getAllActiveUsers();
         logger.debug("Found list of all users with size: " + allUsers.size());
         // An empty exclusion list makes this the full admin list. Inside the loop the same helper
         // subtracts each group's own members.
         List admins = this.getAdmins(allUsers, new ArrayList());
         logger.debug("Found list of all admin users with size: " + admins.size());
         Iterator i = groups.iterator();
         while (i.hasNext()) {
            UserGroup group = (UserGroup) i.next();
            try {
               if (group.getName() != null) {
                  logger.debug("Getting users in group: " + group.getName());
                  List users = this.getUsersInGroup(group.getName());
                  logger.debug("Found " + users.size() + " users in group: ");
                  logger.debug("Deleting all users for group " + group.getName());
                  this.mapper.deleteUsersForUserGroup(group.getId(), conn);
                  logger.debug("Adding users back in for group " + group.getName());
                  this.mapper.insertUsersForUserGroup(group.getId(), users, conn);
                  this.mapper.insertUsersForUserGroup(group.getId(), this.getAdmins(admins, users), conn);
               }
            } catch (UserManagementException e) {
               if (logger.isDebugEnabled()) {
                  logger.debug(e);
               }
            }
         }
      } catch (SQLException ex) {
         logger.error("Error synchronizing with user store", ex);
      } catch (UserStoreException ex) {
         logger.error("Error getting all users", ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
   }
   /**
    * Keeps users flagged admin that are not in ownUsers, using User.equals for the contains check.
    */
   private List getAdmins(List users, List ownUsers) {
      List admins = new ArrayList();
      Iterator i = users.iterator();
      while (i.hasNext()) {
         User user = (User) i.next();
         if (user.isAdmin() && !ownUsers.contains(user)) {
            admins.add(user);
         }
      }
      return admins;
   }
   public List getAllActiveUsers() throws UserManagementException {
	   return this.getAllActiveUsers(false);
   }
   /**
    * getAllActiveUsers() passes false, so partner contacts are included unless a caller asks
    * otherwise.
    */
   public List getAllActiveUsers(final boolean excludePartnerContacts) throws UserManagementException {
      List users = null;
      try {
         Transaction transaction = new Transaction(Transaction.NON_COMMITTING) {
            public Object execute(Connection conn) throws SQLException {
               return UserManager.this.mapper.getAllActiveUsers(conn, excludePartnerContacts);
            }
         };
         users = (List)transaction.execute(this.context);
      } catch (SQLException ex) {
		  logger.error("Error getting all users", ex);
		  throw new UserManagementException(ex);
      }
	   logger.trace("getAllActiveUsers => " + users);
       return users;

   }
   
   /**
    * Returns null when the id is not populated, and also after an SQL failure, which is logged
    * rather than thrown; callers must allow for null.
    */
   public List<User> getUsersForDevice(final Identifier deviceId) {
	   List<User> users = null;
	   if (Identifier.isPopulated(deviceId)) {
		   try {
			   Transaction transaction = new Transaction(Transaction.NON_COMMITTING) {
				   public Object execute(Connection conn) throws SQLException {
					   return UserManager.this.mapper.getUsersForDevice(deviceId, conn);
				   }
			   };
			   users = (List)transaction.execute(this.context);
		   } catch (SQLException ex) {
			   logger.error("Error getting all users", ex);
		   }
	   }
       return users;
   }

   
   
   /**
    * No username filter is applied. The list comes from the mapper's getInGroup.
    */
   public List getUsersInGroup(String groupName) throws UserManagementException {
      ParamUtils.checkNull("groupName", groupName);
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersInGroup(" + groupName + ")");
      }
      logger.debug("getUsersInGroup(" + groupName + ")");
      List users = this.getUsersInGroup(groupName, null);
      logger.trace("Found " + users.size() + " users in " + groupName + ")");
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersInGroup => " + users);
      }
      return users;
   }
   
   /**
    * Same shape as the filtered getUsersInGroup but calls the mapper's getDirectlyInGroup. Store
    * failures here are logged at error level.
    */
   public List getUsersDirectlyInGroup(final String groupName) throws UserManagementException {
	      ParamUtils.checkNull("groupName", groupName);
	      if (logger.isTraceEnabled()) {
	         logger.trace("getUsersDirectlyInGroup(" + groupName + ")");
	      }
	      Connection conn = null;
	      try {
	         conn = JdbcUtils.getConnection(this.context);
	         List usersInGroup = this.mapper.getDirectlyInGroup(groupName, null, conn);
	         if (logger.isTraceEnabled()) {
	            logger.trace("getUsersDirectlyInGroup(" + groupName + ") => " + usersInGroup);
	         }
	         return usersInGroup;
	      } catch (SQLException ex) {
	         logger.error("Failed to get users in group " + groupName, ex);
	         throw new UserManagementException(ex);
	      } catch (UserStoreException ex) {
	         logger.error("Failed to get users in group " + groupName, ex);
	         throw new UserManagementException(ex);
	      } finally {
	         JdbcUtils.cleanup(conn);
	      }
	   }
   
   /**
    * A null usernameFilter is passed through to the mapper. Store failures are logged only at
    * debug level, then rethrown.
    */
   public List getUsersInGroup(String groupName, String usernameFilter) throws UserManagementException {
      ParamUtils.checkNull("groupName", groupName);
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersInGroup(" + groupName + ", " + usernameFilter + ")");
      }
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
         logger.debug("Getting group users from mapper for group: "+groupName);
         List usersInGroup = this.mapper.getInGroup(groupName, usernameFilter, conn);
         if (logger.isTraceEnabled()) {
            logger.trace("getUsersInGroup(" + groupName + ", " + usernameFilter + ") => " + usersInGroup);
         }
         return usersInGroup;
      } catch (SQLException ex) {
         logger.error("Failed to get users in group " + groupName, ex);
         throw new UserManagementException(ex);
      } catch (UserStoreException ex) {
         if (logger.isDebugEnabled()) {
            logger.debug("Failed to get users in group " + groupName, ex);
         }
         throw new UserManagementException(ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
   }
   /**
    * Takes names from the mapper's getPrimaryUserNames without a connection, then loads the
    * records for those names on the open one.
    */
   public List getAllPrimaryUsers(String usernameFilter) throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("getAllPrimaryUsers(" + usernameFilter + ")");
      }
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
         List userNames = this.mapper.getPrimaryUserNames(usernameFilter);
         if (logger.isTraceEnabled()) {
            logger.trace("getAllPrimaryUsers(" + usernameFilter + ") => " + userNames);
         }
         return this.mapper.getUsers(userNames, conn);
      } catch (SQLException ex) {
         logger.error("getAllPrimaryUsers: Failed to get all users ", ex);
         throw new UserManagementException(ex);
      } catch (UserStoreException ex) {
         logger.error("getAllPrimaryUsers: Failed to get all users", ex);
         throw new UserManagementException(ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
   }
   /**
    * Same two steps as getAllPrimaryUsers, but the names come from getDirectoryNames.
    */
   public List getAllUsers(String usernameFilter) throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("getAllUsers(" + usernameFilter + ")");
      }
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
         List userNames = this.mapper.getDirectoryNames(usernameFilter);
         if (logger.isTraceEnabled()) {
            logger.trace("getAllUsers(" + usernameFilter + ") => " + userNames);
         }
         return this.mapper.getUsers(userNames, conn);
      } catch (SQLException ex) {
         logger.error("getAllUsers: Failed to get all users ", ex);
         throw new UserManagementException(ex);
      } catch (UserStoreException ex) {
         logger.error("getAllUsers: Failed to get all users", ex);
         throw new UserManagementException(ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
   }
   /**
    * Deleting before inserting makes this a replacement of the user's group links, not an
    * addition. Both statements share one connection but are not wrapped in a Transaction here.
    */
   public void insertUserGroupsForUser(Principal user, Collection userGroups) throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("insertUserGroupsForUser(" + user + ")");
      }
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
         this.mapper.deleteUserGroupsForUser(user.getId(), conn);
         this.mapper.insertUserGroupsForUser(user.getId(), userGroups, conn);
         if (logger.isTraceEnabled()) {
            logger.trace("insertUserGroupsForUser(" + user + ") => " + userGroups);
         }
      } catch (SQLException ex) {
         logger.error("insertUserGroupsForUser: Failed to insert ", ex);
         throw new UserManagementException(ex);
      } catch (UserStoreException ex) {
         logger.error("insertUserGroupsForUser: Failed to insert", ex);
         throw new UserManagementException(ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
   }
   public List getUsersWithEmail() throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersWithEmail()");
      }
      List users = this.getUsers(EMAIL_PREDICATE);
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersWithEmail => " + users);
      }
      return users;
   }
   /**
    * Filters the active-user list in place, removing elements the predicate rejects. The caller
    * receives that list.
    */
   public List getUsers(Predicate predicate) throws UserManagementException {
      ParamUtils.checkNull("predicate", predicate);
      if (logger.isTraceEnabled()) {
         logger.trace("getUsers(" + predicate + ")");
      }
      List users = this.getAllActiveUsers();
      CollectionUtils.filter(users, predicate);
      if (logger.isTraceEnabled()) {
         logger.trace("getUsers => " + users);
      }
      return users;
   }
   /**
    * Rejects a null or empty id. Otherwise returns the mapper's read, which modifyUser and
    * removeUser treat as null when no record exists.
    */
   public User getUser(final Identifier userId) throws UserManagementException {
      ParamUtils.checkNull("userId", userId);
      if (userId.isEmpty()) {
         throw new IllegalArgumentException("'userId' cannot be empty");
      } else {
         if (logger.isTraceEnabled()) {
            logger.trace("getUser(" + userId + ")");
         }
         try {
            User user = (User)(new Transaction(Transaction.NON_COMMITTING) {
               public Object execute(Connection conn) throws SQLException {
                  return UserManager.this.mapper.read(userId, conn);
               }
            }).execute(this.context);
            if (logger.isTraceEnabled()) {
               logger.trace("getUser => " + user);
            }
            return user;
         } catch (SQLException ex) {
            logger.error("Error getting user " + userId, ex);
            throw new UserManagementException(ex);
         }
      }
   }
   /**
    * Lists the store's descendants of userGroup, leaving out userGroup and adminGroup. With
    * descendants [users, admins, sales, hr], userGroup "users" and adminGroup "admins", the result
    * is [sales, hr]. A store failure is logged and yields an empty list.
    */
   public List getApplicableGroups(String userGroup, String adminGroup) {
      if (logger.isTraceEnabled()) {
         logger.trace("getApplicableGroups(" + userGroup + ", " + adminGroup + ")");
      }
      List result = Collections.EMPTY_LIST;
      List groups = Collections.EMPTY_LIST;
      try {
         groups = this.userStore.getGroupDescendants(userGroup);
      } catch (UserStoreException e) {
         logger.error("Failed to get applicable groups for " + userGroup, e);
      }
      if (logger.isDebugEnabled()) {
         logger.debug("groups => " + groups);
      }
      result = new ArrayList(groups.size());
      Iterator i = groups.iterator();
      // The inner do-while skips names equal to either excluded group, and the outer loop adds the
      // rest. Return happens only when the iterator runs out.
      while (true) {
         String groupName;
         do {
            if (!i.hasNext()) {
               if (logger.isTraceEnabled()) {
                  logger.trace("getApplicableGroups(" + userGroup + ", " + adminGroup + ") => " + result);
               }
               // The configured admin group is removed as well, in case the adminGroup argument
               // named a different group. The trace above was written before this removal.
               result.remove(ServerUtils.getAdminGroupName());
               return result;
            }
            groupName = (String)i.next();
         } while(groupName.equals(userGroup) || groupName.equals(adminGroup));
         result.add(groupName);
      }
   }
   /**
    * Store groups under userGroup that have no matching UserGroup by name are wrapped in new
    * UserGroup objects with null fields. When getAllUserGroups returns empty for lack of
    * privilege, every applicable group is reported as available.
    */
   public List getAvailableGroups(String userGroup, String adminGroup) {
      if (logger.isTraceEnabled()) {
         logger.trace("getAvailableGroups(" + userGroup + ", " + adminGroup + ")");
      }
      List outsideGroups = this.getApplicableGroups(userGroup, adminGroup);
      List internalGroups = this.getAllUserGroups();
      if (outsideGroups == null) {
         return Collections.EMPTY_LIST;
      } else {
         List names = (List)CollectionUtils.collect(internalGroups, new Transformer() {
            public Object transform(Object input) {
               // Copies each name into a new String; a null name would throw here.
               return new String(((UserGroup)input).getName());
            }
         }, new ArrayList());
         List availableGroups = new ArrayList(outsideGroups.size());
         Iterator i = outsideGroups.iterator();
         while (i.hasNext()) {
            String name = (String)i.next();
            if (!names.contains(name)) {
               UserGroup group = new UserGroup(name, null, null, this.context);
               availableGroups.add(group);
            }
         }
         if (logger.isTraceEnabled()) {
            logger.trace("getAvailableGroups(" + userGroup + ", " + adminGroup + ") => " + availableGroups);
         }
         return availableGroups;
      }
   }
   public boolean isAdministrator(User user) {
      return user.isAdmin();
   }
   /**
    * Returns the managed user groups only for a system context, an administrator context user, or
    * a caller holding the view or modify user-group privilege. Otherwise it returns an empty list.
    * The privileges are asked of the SecurityManager singleton, not of this.context.
    */
   public List getAllUserGroups() {
      if (logger.isTraceEnabled()) {
         logger.trace("getAllUserGroups");
      }
      List result = Collections.EMPTY_LIST;
      com.lanrinor.drm.security.SecurityManager securityManager = com.lanrinor.drm.security.SecurityManager.getSecurityManager();
      boolean canViewUG = securityManager.hasPrivilege(Privilege.VIEW_USER_GROUP);
      boolean canEditUG = securityManager.hasPrivilege(Privilege.MODIFY_USER_GROUP);
      if (logger.isDebugEnabled()) {
         logger.debug(" PRIVILEGE TO VIEW USERGROUPS = " + canViewUG);
         logger.debug(" PRIVILEGE TO MODIFY USERGROUPS = " + canEditUG);
      }
      if (!(this.context instanceof SystemContext) && !this.isAdministrator(this.context.getUser()) && !canViewUG && !canEditUG) {
         return result;
      } else {
         UserGroupManager manager = UserGroupManager.getInstance(this.context);
         result = manager.getAllUserGroups();
         return result;
      }
   }
   /**
    * Keeps groups that the read-only store reports as primary. It inherits the privilege gate of
    * getAllUserGroups.
    */
   public List getAllPrimaryUserGroups() {
      if (logger.isTraceEnabled()) {
         logger.trace("getAllPrimaryUserGroups");
      }
      List allGroups = this.getAllUserGroups();
      List groups = new ArrayList();
      Iterator i = allGroups.iterator();
      while (i.hasNext()) {
         UserGroup group = (UserGroup)i.next();
         if (this.userStore.isPrimaryUserGroup(group.getName())) {
            groups.add(group);
         }
      }
      return groups;
   }
   /**
    * Matches searchCriteria against each group name with RegExUtils. An unprivileged caller gets
    * an empty result.
    */
   public List getUserGroups(String searchCriteria) {
      if (logger.isTraceEnabled()) {
         logger.trace("getUserGroups(" + searchCriteria + ")");
      }
      List result = new ArrayList();
      List allGroups = this.getAllUserGroups();
      Iterator i = allGroups.iterator();
      while (i.hasNext()) {
         UserGroup group = (UserGroup)i.next();
         if (RegExUtils.match(searchCriteria, group.getName())) {
            result.add(group);
         }
      }
      return result;
   }
   /**
    * Also drops groups without a store and groups whose store reports isVendorStore.
    */
   public List getPrimaryUserGroups(String searchCriteria) {
      if (logger.isTraceEnabled()) {
         logger.trace("getPrimaryUserGroups(" + searchCriteria + ")");
      }
      List result = new ArrayList();
      List allGroups = this.getAllUserGroups();
      Iterator i = allGroups.iterator();
      while (i.hasNext()) {
         UserGroup group = (UserGroup)i.next();
         if (group.getUserStore() != null && !group.getUserStore().isVendorStore() && RegExUtils.match(searchCriteria, group.getName())) {
            result.add(group);
         }
      }
      return result;
   }
   /**
    * Reads from the database with partner groups excluded. getGroupsForUserAccess is the variant
    * that keeps them.
    */
   public List getGroupsForUser(Principal user) {
       return this.getGroupsForUserFromDataBase(user);
   }
   
   public List getGroupsForUserAccess(Principal user) {
       return this.getGroupsForUserFromDataBase(user, false);
   }
   public List getGroupsForUserFromDataBase(Principal user) {
       return this.getGroupsForUserFromDataBase(user, true);
   }
   /**
    * The list is read before the refresh is queued, so it reflects the database as it was before
    * that queued work runs.
    */
   public List getGroupsForUserFromDataBase(Principal user, boolean excludePartners) {
       UserGroupManager userGroupManager = UserGroupManager.getInstance(this.context);
       List userGroups = userGroupManager.getUserGroupsForUserFromDatabase(user.getId(), excludePartners);
       this.kickGroupsForUserUpdate(user);
       return userGroups;
   }
   /**
    * Hands the user to the shared QueuedUserGroupRequestProcessor.
    */
   public void kickGroupsForUserUpdate(Principal user) {
	   QueuedUserGroupRequestProcessor processor = QueuedUserGroupRequestProcessor.getInstance();
	   processor.execute(user);
   }
   /**
    * Includes parent-group membership and lets the current admin user short-cut to all groups.
    */
   public List getGroupsForUserFromLdap(Principal user) {
      return this.getAncestorGroupsForUser(user, true, true);
   }
   
   
   /**
    * Both flags are false: only direct membership is tested and the admin short-cut is off, so the
    * membership scan always runs.
    */
   public List getDirectGroupsForUser(Principal user) {
      return this.getAncestorGroupsForUser(user, false, false);
   }
   /**
    * Asks the store attached to the user's local record. Store failures are logged and yield
    * false.
    */
   private boolean isUserInGroup(Principal user, String group) {
      boolean result = false;
      try {
         User userObject = this.findUser(user.getName());
         result = userObject.getUserStore().isUserBelongToGroup(user.getName(), group, true);
      } catch (UserStoreException e) {
         logger.error("Failed to determine if user[" + user.getId() + "] is in group[" + group + "]", e);
      }
      return result;
   }
   /**
    * Reads every user record through the mapper, with no privilege check of its own.
    */
   public List getUsersFromDatabase() throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersFromDatabase()");
      }
      List result = Collections.EMPTY_LIST;
      Connection conn = null;
      try {
         conn = JdbcUtils.getConnection(this.context);
         result = this.mapper.readAll(conn);
      } catch (SQLException ex) {
         logger.error("Error getting users from database", ex);
         throw new UserManagementException(ex);
      } finally {
         JdbcUtils.cleanup(conn);
      }
      if (logger.isTraceEnabled()) {
         logger.trace("getUsersFromDatabase() => " + result);
      }
      return result;
   }
   /**
    * An administrator context user sees every database user. Otherwise the result is the named
    * user plus every database user sharing a group with them, inherited membership counted. It is
    * de-duplicated with User.equals and sorted by name. For example, if user a is in group G with
    * members [b, a], the result is [a, b].
    */
   public List getVisibleUsers(String user) throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("getVisibleUsers(" + user + ")");
      }
      if (this.isAdministrator(this.context.getUser())) {
         logger.trace("User is an Admin user, returning getUsersFromDatabase()");
         return this.getUsersFromDatabase();
      } else {
         List result = new ArrayList();
         // The same user is also looked up below on the second connection; the contains check
         // keeps it from appearing twice.
         User foundUser = this.findUser(user, this.localServer);
         if (foundUser != null && foundUser.getName() != null) {
            result.add(foundUser);
         }
         List userGroups = Collections.EMPTY_LIST;
         try {
           userGroups = this.getGroupNamesForUser(user);
         } catch (UserStoreException e) {
            logger.error("Failed to get groups for userName = " + user, e);
         }
         // userName is reused inside the loop, so the error log names the last user looked up when
         // a failure occurs.
         String userName = user;
         Connection conn = null;
         try {
            conn = JdbcUtils.getConnection(this.context);
            User mappedUser = this.mapper.find(userName, this.localServer, conn);
            if (mappedUser != null && mappedUser.getName() != null && !result.contains(mappedUser)) {
               result.add(mappedUser);
            }
            if (userGroups.size() > 0) {
               Iterator i = userGroups.iterator();
               while (i.hasNext()) {
                  String groupName = (String)i.next();
                  if (logger.isDebugEnabled()) {
                     logger.debug("user[" + user + "] in group[" + groupName + "] adding group users");
                  }
                  // The group's own store, which found the user in it, names its members.
                  List users = UserGroupManager.getInstance(this.context).findUserGroup(groupName).getUserStore().getUsersInGroup(groupName);
                  Iterator j = users.iterator();
                  while (j.hasNext()) {
                     userName = (String)j.next();
                     User u = this.mapper.find(userName, this.localServer, conn);
                     if (u != null && u.getName() != null && !result.contains(u)) {
                        if (logger.isDebugEnabled()) {
                           logger.debug("Adding user[" + u + "] to results");
                        }
                        result.add(u);
                     }
                  }
               }
            }
         } catch (SQLException ex) {
            logger.error("Problem loading user " + userName + " on server " + this.localServer, ex);
            throw new UserManagementException(ex);
         } finally {
            JdbcUtils.cleanup(conn);
         }
         if (result.size() > 0) {
            // Sorts by getName, so every entry must have a non-null name; the null checks above
            // only admit such users.
            Collections.sort(result, new Comparator() {
               public int compare(Object o1, Object o2) {
                  return ((User)o1).getName().compareTo(((User)o2).getName());
               }
               public boolean equals(Object o1, Object o2) {
                  return ((User)o1).getName().equals(((User)o2).getName());
               }
            });
         }
         if (logger.isTraceEnabled()) {
            logger.trace("exiting getVisbileUsers(" + user + ") => " + result);
         }
         return result;
      }
   }
   
   /**
    * Reads the user's role ids from UserRoles, with the identifier column fixed at 2, and resolves
    * each through RoleManager. Ids whose role lookup throws are skipped. An SQL failure is logged
    * and returns the roles gathered so far, which is an empty list.
    */
   public List getUserRoles(User user) {
       List userRoles = new ArrayList();
       Connection conn = null;
       Statement stmnt = null;
       String sql = "";
       RoleManager roleManager = RoleManager.getInstance(context);
       try {
           conn = JdbcUtils.getConnection(context);
           // A scroll-insensitive result set is needed because the row count is taken by jumping
           // to the last row before iterating.
           stmnt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                   ResultSet.CONCUR_READ_ONLY);
           StringBuilder sb = new StringBuilder("SELECT role_id ");
           sb.append("FROM UserRoles WHERE id = ");
           sb.append(user.getId());
           sb.append(" AND identifier = ").append(2);
           sql = sb.toString();
           if(logger.isTraceEnabled()) {logger.trace("sql="+sql);}
           ResultSet resultSet = stmnt.executeQuery(sql);
           // last() then getRow() gives the row count, sizing the array. beforeFirst() rewinds so
           // next() starts at the first row; an empty result gives size 0.
           resultSet.last();
           int size = resultSet.getRow();
           resultSet.beforeFirst();
           Identifier[] roleIds = new Identifier[size];
           int i=0;
           while (resultSet.next()) {
               roleIds[i] = Identifier.createFromDatabase(resultSet, "role_id");
               i++;
           }
           if(roleIds.length>0) {
               for(int j=0;j<roleIds.length;j++) {
                   try {
                       Role role = roleManager.getRole(roleIds[j]);
                       userRoles.add(role);
                   } catch (RoleManagementException re) {
                   }
               }
           }
       } catch (SQLException e) {
           logger.error("SQL Query Failed: " + sql, e);
           return userRoles;
       } finally {
           JdbcUtils.cleanup(conn, stmnt);
       }
       return userRoles;
   }
  
   /**
    * Same lookup as getUserRoles, but for many ids and with identifier 2 or 1, de-duplicated with
    * distinct. Ids [5, 9] produce "id in (5, 9) AND identifier in (2, 1)". With an empty idList
    * the IN list is empty; an SQLException there ends in an empty result.
    */
   public List getUserRolesByIds(List idList) {
       List userRoles = new ArrayList();
       Connection conn = null;
       Statement stmnt = null;
       String sql = "";
       RoleManager roleManager = RoleManager.getInstance(context);
       int index = 0;
       StringBuilder ids = new StringBuilder();
       // Joins the ids' toString values with ", ", placing the separator only after the first id.
       for (Iterator i = idList.iterator(); i.hasNext();) {
           Identifier id = (Identifier) i.next();
           if (index > 0) {
               ids.append(", ");
           }
           ids.append(id.toString());
           index++;
       }
       try {
           conn = JdbcUtils.getConnection(context);
           stmnt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                   ResultSet.CONCUR_READ_ONLY);
           StringBuilder sb = new StringBuilder("SELECT distinct role_id ");
           sb.append("FROM UserRoles WHERE id in (");
           sb.append(ids);
           sb.append(") AND identifier in (");
           sb.append(2);
           sb.append(", ");
           sb.append(1);
           sb.append(")");
           sql = sb.toString();
           if(logger.isTraceEnabled()) {logger.trace("sql="+sql);}
           ResultSet resultSet = stmnt.executeQuery(sql);
           // Counts rows the same way as getUserRoles so the array can be sized before filling.
           resultSet.last();
           int size = resultSet.getRow();
           resultSet.beforeFirst();
           Identifier[] roleIds = new Identifier[size];
           int roleIndex = 0;
           while (resultSet.next()) {
               roleIds[roleIndex] = Identifier.createFromDatabase(resultSet,
                       "role_id");
               roleIndex++;
           }
           if (roleIds.length > 0) {
               for (int j = 0; j < roleIds.length; j++) {
                   try {
                       Role role = roleManager.getRole(roleIds[j]);
                       userRoles.add(role);
                   } catch (RoleManagementException re) {
                   }
               }
           }
       } catch (SQLException e) {
           logger.error("SQL Query Failed: " + sql, e);
           return userRoles;
       } finally {
           JdbcUtils.cleanup(conn, stmnt);
       }
       return userRoles;
   }

   /**
    * Makes the user's direct store memberships equal the requested groups. Current {A, B} and
    * requested {B, C} add the user to C and remove them from A. The set arithmetic relies on
    * UserGroup equality between the requested groups and those found by getAncestorGroupsForUser.
    * Each non-empty change is executed and audited separately; additions happen first.
    */
   public void storeUserGroupAssignments(final User user, final Collection userGroups) throws UserManagementException {
      if (logger.isTraceEnabled()) {
         logger.trace("storeUserGroupAssignments(" + user + ", " + userGroups + ")");
      }
      ParamUtils.checkNull("user", user);
      ParamUtils.checkNull("userGroups", userGroups);
      final AdminUserStore adminUserStore = this.getAdminUserStore();
      try {
         // Direct groups only (false, false), so inherited memberships are neither added nor
         // removed here.
         final Set groupsForUser = new HashSet(this.getAncestorGroupsForUser(user, false, false));
         if (logger.isDebugEnabled()) {
            logger.debug("user groups => " + groupsForUser);
         }
         final Set addSet = new HashSet(userGroups);
         addSet.removeAll(groupsForUser);
         if (logger.isDebugEnabled()) {
            logger.debug("add user to groups => " + addSet);
         }
         final String name = user.getUserName();
         if (!addSet.isEmpty()) {
            // The names are swapped in only after the difference is taken, because the subtraction
            // has to compare UserGroup objects.
            CollectionUtils.transform(addSet, NAME_TRANSFORMER);
            UserStoreCommand addCommand = new UserStoreCommand() {
               protected void doExecute() throws UserStoreException {
                  adminUserStore.addUserToGroups(name, addSet);
               }
            };
            addCommand.execute();
            auditor.audit(new UserManager.AddUserToGroupsAuditMessage(this.context.getUserId(), user.getId(), name, addSet), this.context);
         }
         // Computed from the original requested collection; addSet is a separate set, so its name
         // conversion does not affect this subtraction.
         groupsForUser.removeAll(userGroups);
         if (!groupsForUser.isEmpty()) {
            CollectionUtils.transform(groupsForUser, NAME_TRANSFORMER);
            UserStoreCommand removeCommand = new UserStoreCommand() {
               protected void doExecute() throws UserStoreException {
                  adminUserStore.removeUserFromGroups(name, groupsForUser);
               }
            };
            removeCommand.execute();
            auditor.audit(
            		new UserManager.RemoveUserFromGroupsAuditMessage(this.context.getUserId(), user.getId(), name, groupsForUser), this.context);
         }
         
      } catch (UserStoreException ex) {
         logger.error("Error updating the user group assignments for the user (" + user + ")", ex);
         throw new UserManagementException(ex);
      }
   }
   /**
    * Clears the mapper's entire cache, which the mapper shares with every manager using it.
    */
   public void removeCache() {
	   if(logger.isDebugEnabled())
		   logger.debug("Clearing the cache... ");
	   this.mapper.clearCache();
   }
   /**
    * Evicts only this user's id, as modifyUser does after attribute changes.
    */
   public void invalidateUser(User user) {
	   if(logger.isDebugEnabled())
		   logger.debug("Invalidating user from the cache ... ");
	   this.mapper.invalidate(user.getId());
   }
   
   public Context getContext() {
	   return this.context;
   }
   
   
   /**
    * Uses the factory's default store as this.userStore.
    */
   private UserManager(Context context) {
      this(UserStoreFactory.getSingleton().getUserStore(), context);
   }
   /**
    * A failed local-server lookup is only logged, leaving localServer null. Methods that pass it
    * to findUser then fail at its null check.
    */
   protected UserManager(UserStore userStore, Context context) {
      this.mapper = UserMapper.getInstance(context.getSystemContext());
      this.userStore = userStore;
      this.context = context;
      try {
         this.localServer = ServerManager.getInstance(context).getLocalServer();
      } catch (ServerManagementException ex) {
         logger.error("Problem getting local server", ex);
      }
   }
   /**
    * Turns a null admin store into UserManagementException. A factory failure becomes a
    * UserManagementException carrying only a message.
    */
   private AdminUserStore getAdminUserStore() throws UserManagementException {
      AdminUserStore adminUserStore = null;
      try {
         adminUserStore = UserStoreFactory.getSingleton().getAdminUserStore(this.context);
         if (adminUserStore == null) {
            throw new UserManagementException("Unable to retrieve an admin user store for the context: " + this.context);
         } else {
            return adminUserStore;
         }
      } catch (UserStoreFactoryException e) {
         throw new UserManagementException("Unable to retrieve the user store factory");
      }
   }
   /**
    * Scans all active groups and keeps those whose own store reports the user as a member,
    * optionally through parent groups. An empty id gives an empty list. When the user is the
    * context user, is an admin and allGroup is set, all user groups are returned instead; that
    * branch casts to User. The scan stops once the count of matches reaches the context's max
    * rows.
    */
   private List getAncestorGroupsForUser(Principal user, boolean includeParentGroups, boolean allGroup) {
      ParamUtils.checkNull("user", user);
      if (logger.isTraceEnabled()) {
         logger.trace("getAncestorGroupsForUser(" + user + ", " + includeParentGroups + ")");
      }
      if (user.getId().isEmpty()) {
         return Collections.EMPTY_LIST;
      } else if (user.equals(this.context.getUser()) && ((User)user).isAdmin() && allGroup) {
         if (logger.isDebugEnabled()) {
            logger.debug("user is admin, get all groups");
         }
         return this.getAllUserGroups();
      } else {
         List result = new ArrayList();
         // The limit comes from the caller's context, while the group list is fetched with a
         // context whose max rows is DEFAULT_MAX_SEARCH_RESULTS. With max rows 2 the scan returns
         // after the second match. With 0 it still returns one group, because the count is
         // decremented before the check.
         int currentRows = this.context.getMaxRows();
         UserGroupManager manager = UserGroupManager.getInstance(this.context.createNewMaxRows(DEFAULT_MAX_SEARCH_RESULTS));
         List allGroups = manager.getAllActiveUserGroups();
         Iterator i = allGroups.iterator();
         // The outer loop runs only once; both exits return.
         while (true) {
            while (i.hasNext()) {
               UserGroup group = (UserGroup)i.next();
               String groupName = group.getName();
               if (group.getUserStore().isUserBelongToGroup(user.getName(), groupName, includeParentGroups)) {
                  result.add(group);
                  --currentRows;
                  if (currentRows <= 0) {
                     if (logger.isDebugEnabled()) {
                        logger.debug("getAncestorGroupsForUser: Groups for user '" + user.getName() + "' :" + result);
                     }
                     return result;
                  }
               }
            }
            if (logger.isDebugEnabled()) {
               logger.debug("getAncestorGroupsForUser: Groups for user '" + user.getName() + "' :" + result);
            }
            return result;
         }
      }
   }
   /**
    * Like the ancestor scan with parent groups included, but it returns names, applies no row
    * limit and has no admin short-cut.
    */
   private List getGroupNamesForUser(String userName) {
      ParamUtils.checkNull("user", userName);
      if (logger.isTraceEnabled()) {
         logger.trace("getGroupNamesForUser('" + userName + "')");
      }
      List result = new ArrayList();
      UserGroupManager manager = UserGroupManager.getInstance(this.context.createNewMaxRows(DEFAULT_MAX_SEARCH_RESULTS));
      List allGroups = manager.getAllActiveUserGroups();
      Iterator i = allGroups.iterator();
      while (i.hasNext()) {
         UserGroup group = (UserGroup)i.next();
         String groupName = group.getName();
         if (group.getUserStore().isUserBelongToGroup(userName, groupName, true)) {
            result.add(groupName);
         }
      }
      if (logger.isTraceEnabled()) {
         logger.trace("Exits getGroupNamesForUser('" + userName + "') >" + result);
      }
      return result;
   }
   /**
    * Sends nothing when the config flag is off or the user has no email address. The first address
    * is used as both sender and recipient. The bundle's "message" pattern receives the user name
    * as {0} and the server name as {1}. An address that fails to parse is logged and no email is
    * sent.
    */
   private void sendEmail(User user) {
       if (!SEND_EMAIL_FOR_NEW_USER) {
           return;   
       }
      List addresses = user.getEmailAddresses();
      if (addresses.size() != 0) {
         String subject = RESOURCE_BUNDLE.getString("subject");
         String message = RESOURCE_BUNDLE.getString("message");
         StringBuffer body = new StringBuffer();
         MessageFormat format = new MessageFormat(message);
         format.format(new Object[]{user.getUserName(), ServerUtils.getServerName()}, body, null);
         String toAddress = (String)addresses.get(0);
         String fromAddress = toAddress;
         try {
            Emailer.sendEmail(new InternetAddress(toAddress), new InternetAddress(fromAddress), subject, body.toString());
         } catch (AddressException ex) {
            logger.error("Bad admin email address: " + toAddress, ex);
         }
      }
   }
   /**
    * Base for this file's audit messages: the id given is the message's user id, filed under
    * SYSTEM_CONFIGURATION, with no arguments unless a subclass overrides getMessageArguments.
    */
   private static class AbstractUserAuditMessage extends AuditMessage {
      public AbstractUserAuditMessage(Identifier userId) {
         super(userId, AuditCategory.SYSTEM_CONFIGURATION);
      }
      protected Object[] getMessageArguments() {
         return NO_ARGUMENTS;
      }
   }
   /**
    * Keys must be UserAttribute values. Their names are joined with ", " into one argument after
    * the user name.
    */
   private static class ModifyUserAttributesAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String userName;
      private String attributeNames;
      
      public ModifyUserAttributesAuditMessage(Identifier userId, String userName, Collection attributeKeys) {
         super(userId);
         StringBuilder names = new StringBuilder();
         Iterator i = attributeKeys.iterator();
         while (i.hasNext()) {
            UserAttribute attr = (UserAttribute)i.next();
            names.append(attr.getName());
            if (i.hasNext()) {
               names.append(", ");
            }
         }
         this.userName = userName;
         this.attributeNames = names.toString();
      }
      protected Object[] getMessageArguments() {
         return new Object[]{this.userName, this.attributeNames};
      }
   }
   /**
    * Adds nothing to the base message; only the user id identifies the change.
    */
   private static class ModifyUserPasswordAuditMessage extends UserManager.AbstractUserAuditMessage {
      public ModifyUserPasswordAuditMessage(Identifier userId) {
         super(userId);
      }
   }
   private static class AddUserToAdminGroupAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String userName;
      
      public AddUserToAdminGroupAuditMessage(Identifier userId, String userName) {
         super(userId);
         this.userName = userName;
      }
      protected Object[] getMessageArguments() {
         return new Object[]{this.userName};
      }
   }
   private static class RemoveUserFromAdminGroupAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String userName;
      public RemoveUserFromAdminGroupAuditMessage(Identifier userId, String userName) {
         super(userId);
         this.userName = userName;
      }
      protected Object[] getMessageArguments() {
         return new Object[]{this.userName};
      }
   }
   private static class RemoveUserAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String userName;
      public RemoveUserAuditMessage(Identifier userId, String userName) {
         super(userId);
         this.userName = userName;
      }
      protected Object[] getMessageArguments() {
         return new Object[]{this.userName};
      }
   }
   private static class AddUserAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String newUserName;
      public AddUserAuditMessage(Identifier userId, String userName) {
         super(userId);
         this.newUserName = userName;
      }
      protected Object[] getMessageArguments() {
         return new Object[]{this.newUserName};
      }
   }
   private static class CreateUserAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String newUserName;
      public CreateUserAuditMessage(Identifier userId, String userName) {
         super(userId);
         this.newUserName = userName;
      }
      protected Object[] getMessageArguments() {
         return new Object[]{this.newUserName};
      }
   }
   /**
    * Group entries are read as strings and reduced to the text between the first "=" and the
    * following ",". For example "cn=Sales,ou=Groups" becomes "Sales". An entry with no such pair
    * yields null from StringUtils.substringBetween. The message arguments are the modified user's
    * id, their name, then the joined group names.
    */
   private abstract static class UserAssignmentAuditMessage extends UserManager.AbstractUserAuditMessage {
      private String names;
      private Identifier modifyUserId;
      private String modifyUserName;
      protected UserAssignmentAuditMessage(Identifier userId, Identifier modifyUserId, String modifyUserName, Collection groups) {
         super(userId);
         this.modifyUserId = modifyUserId;
         this.modifyUserName = modifyUserName;
         List nameList = new ArrayList(groups);
         CollectionUtils.transform(nameList, new Transformer() {
            public Object transform(Object obj) {
               String dn = (String)obj;
               return StringUtils.substringBetween(dn, "=", ",");
            }
         });
         StringBuilder namesBuffer = new StringBuilder();
         Iterator i = nameList.iterator();
         while (i.hasNext()) {
            namesBuffer.append(i.next());
            if (i.hasNext()) {
               namesBuffer.append(", ");
            }
         }
         this.names = namesBuffer.toString();
      }
      protected Object[] getMessageArguments() {
         Object[] args = new Object[]{this.modifyUserId, this.modifyUserName};
         Object[] extendedArgs = null;
         if (args != null) {
            extendedArgs = new Object[args.length + 1];
            System.arraycopy(args, 0, extendedArgs, 0, args.length);
            extendedArgs[extendedArgs.length - 1] = this.names;
         } else {
            extendedArgs = new Object[]{this.names};
         }
         return extendedArgs;
      }
   }
   /**
    * Declared as an inner class rather than static, so each instance is tied to the UserManager
    * that creates it; the same holds for the removal variant below.
    */
   private class AddUserToGroupsAuditMessage extends UserManager.UserAssignmentAuditMessage {
      public AddUserToGroupsAuditMessage(Identifier userId, Identifier modifyUserId, String userName, Collection groups) {
         super(userId, modifyUserId, userName, groups);
      }
   }
   private class RemoveUserFromGroupsAuditMessage extends UserManager.UserAssignmentAuditMessage {
      public RemoveUserFromGroupsAuditMessage(Identifier userId, Identifier modifyUserId, String userName, Collection groups) {
         super(userId, modifyUserId, userName, groups);
      }
   }
   /**
    * Read once at class load from configuration, defaulting to 1000. It sizes the group lookups
    * used for membership scans.
    */
   private static int DEFAULT_MAX_SEARCH_RESULTS = EConfigFactory.getSingleton().getIntegerProperty("com.lanrinor.drm.search.defaultMaxResults", 1000);
   /**
    * Defaults to true; when false, sendEmail returns immediately.
    */
   private static boolean SEND_EMAIL_FOR_NEW_USER = EConfigFactory.getSingleton().getBooleanProperty("com.lanrinor.drm.services.users.sent-email", true);
   /**
    * Supplies the "subject" and "message" keys that sendEmail formats.
    */
   public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.lanrinor.drm.services.users.messages");
   /**
    * Accepts a user whose email list is non-null and non-empty. getUsersWithEmail filters active
    * users with it.
    */
   public static final Predicate EMAIL_PREDICATE = new Predicate() {
      public boolean evaluate(Object input) {
         User user = (User)input;
         return user.getEmailAddresses() != null && !user.getEmailAddresses().isEmpty();
      }
      public String toString() {
         return "[Predicate(user.email != null)]";
      }
   };
}
