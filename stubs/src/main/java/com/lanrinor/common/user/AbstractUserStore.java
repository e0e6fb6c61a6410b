// Stand-in for the device-management platform's class of the same name: a directory of users, groups and
// attributes held in memory, seeded from a realm file in the web server's format
// ("name: password[,group...]" per line), so the realm's users are the store's users and their roles
// are their groups.
package com.lanrinor.common.user;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractUserStore implements AdminUserStore {

    private static final Log logger = LogFactory.getLog(AbstractUserStore.class);

    private static class Account {
        final String name;
        String password;
        boolean passwordExpired;
        final Map<UserAttribute, Object> attributes = new HashMap<UserAttribute, Object>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private final String seedFile;
    private final boolean vendorStore;
    /** Accounts by lower-case name. */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Group name as first seen, by lower-case name. */
    private final Map<String, String> groupNames = new LinkedHashMap<String, String>();
    /** Lower-case member names by lower-case group name. */
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

    /**
     * @param seedFile the realm file to load, or null for an empty store
     * @param vendorStore true for the store of vendor (partner) contacts
     */
    protected AbstractUserStore(String seedFile, boolean vendorStore) {
        this.seedFile = seedFile;
        this.vendorStore = vendorStore;
        reloadAuthenticators();
    }

    /** Reads the realm file again and adds its users, passwords and memberships to the store. */
    public synchronized void reloadAuthenticators() {
        if (seedFile == null) {
            return;
        }
        File file = new File(seedFile);
        Properties realm = new Properties();
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : AbstractUserStore.class.getClassLoader().getResourceAsStream(seedFile)) {
            if (in == null) {
                logger.warn("User store file " + seedFile + " not found; the store keeps what it has");
                return;
            }
            realm.load(in);
        } catch (IOException e) {
            throw new UserStoreException("Cannot read user store file " + seedFile, e);
        }
        for (String name : realm.stringPropertyNames()) {
            String[] parts = realm.getProperty(name).split(",");
            Account account = accounts.get(key(name));
            if (account == null) {
                account = new Account(name.trim(), parts[0].trim());
                accounts.put(key(name), account);
            } else {
                account.password = parts[0].trim();
            }
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].trim().length() > 0) {
                    addMember(parts[i].trim(), name);
                }
            }
        }
        logger.info("User store loaded from " + seedFile + ": " + accounts.size() + " users, "
            + groupNames.size() + " groups");
    }

    // ---- UserStore ----

    public synchronized void isPasswordExpiring(String userName) throws PasswordExpirationException {
        Account account = accounts.get(key(userName));
        if (account != null && account.passwordExpired) {
            throw new PasswordExpirationException("The password of " + account.name + " has expired");
        }
    }

    /** Groups hold users only (no nesting), so parent groups add nothing. */
    public boolean isUserBelongToGroup(String userName, String groupName, boolean includeParentGroups) {
        return isUserInGroup(userName, groupName);
    }

    public synchronized boolean isUserInGroup(String userName, String groupName) {
        Set<String> users = members.get(key(groupName));
        return users != null && users.contains(key(userName));
    }

    public List getUsersInGroup(String groupName) {
        List users = new ArrayList();
        getUsersInGroup(groupName, null, users, true);
        return users;
    }

    public synchronized void getUsersInGroup(String groupName, String userCriteria, List users, boolean directly) {
        Set<String> names = members.get(key(groupName));
        if (names == null) {
            return;
        }
        for (String name : names) {
            Account account = accounts.get(name);
            if (account != null && matches(userCriteria, account.name) && !users.contains(account.name)) {
                users.add(account.name);
            }
        }
    }

    public synchronized List getGroupDescendants(String groupName) {
        List groups = new ArrayList();
        if (groupNames.containsKey(key(groupName))) {
            groups.add(groupNames.get(key(groupName)));
        }
        return groups;
    }

    public synchronized boolean isPrimaryUserGroup(String groupName) {
        return !vendorStore && groupNames.containsKey(key(groupName));
    }

    public boolean isVendorStore() {
        return vendorStore;
    }

    /** This store has no vendor directory behind it. */
    public boolean hasVendorStore() {
        return false;
    }

    public synchronized Map getUserAttributes(String userName, List attributes) {
        Map result = new HashMap();
        Account account = accounts.get(key(userName));
        if (account == null) {
            return result;
        }
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            UserAttribute attribute = (UserAttribute) i.next();
            Object value = account.attributes.get(attribute);
            if (attribute == UserAttribute.FULL_NAME && value == null) {
                value = account.name;
            }
            if (value != null) {
                result.put(attribute, value instanceof List ? new ArrayList((List) value) : value);
            }
        }
        return result;
    }

    public synchronized List getUserDirectoryNames(String filter, String[] groups) {
        Set<String> names = new LinkedHashSet<String>();
        for (int i = 0; groups != null && i < groups.length; i++) {
            List users = new ArrayList();
            getUsersInGroup(groups[i], filter, users, false);
            names.addAll(users);
        }
        return new ArrayList(names);
    }

    /** The store has no distinguished names; a user's DN is the name itself (null if unknown). */
    public synchronized String getUserDn(String userName) {
        Account account = accounts.get(key(userName));
        return account == null ? null : account.name;
    }

    // ---- ModifiableUserStore / AdminUserStore ----

    public synchronized void changeAttributes(String userName, Map attributes) {
        Account account = account(userName);
        for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() == null) {
                account.attributes.remove(entry.getKey());
            } else {
                account.attributes.put((UserAttribute) entry.getKey(), entry.getValue());
            }
        }
    }

    public synchronized void changePassword(String userName, String password) {
        Account account = account(userName);
        account.password = password;
        account.passwordExpired = false;
    }

    public synchronized void createUser(String userName, String fullName, String password, Map attributes,
                                        String[] groups, boolean passwordExpired) {
        if (accounts.containsKey(key(userName))) {
            throw new UserStoreException("User " + userName + " already exists");
        }
        Account account = new Account(userName, password);
        account.passwordExpired = passwordExpired;
        accounts.put(key(userName), account);
        if (attributes != null) {
            changeAttributes(userName, attributes);
        }
        if (fullName != null) {
            account.attributes.put(UserAttribute.FULL_NAME, fullName);
        }
        if (groups != null) {
            addUserToGroups(userName, Arrays.asList(groups));
        }
    }

    public synchronized void deleteUser(String userName) {
        account(userName);
        accounts.remove(key(userName));
        for (Set<String> users : members.values()) {
            users.remove(key(userName));
        }
    }

    public synchronized void addUserToGroups(String userName, Collection groups) {
        account(userName);
        for (Iterator i = groups.iterator(); i.hasNext();) {
            Object group = i.next();
            if (group != null) {
                addMember(group.toString(), userName);
            }
        }
    }

    public synchronized void removeUserFromGroups(String userName, Collection groups) {
        account(userName);
        for (Iterator i = groups.iterator(); i.hasNext();) {
            Set<String> users = members.get(key(String.valueOf(i.next())));
            if (users != null) {
                users.remove(key(userName));
            }
        }
    }

    /** The names of all groups in the store. */
    public synchronized List getGroupNames() {
        return new ArrayList(groupNames.values());
    }

    public String toString() {
        return getClass().getName() + "[" + (vendorStore ? "vendor" : "primary") + ", " + seedFile + "]";
    }

    private Account account(String userName) {
        Account account = accounts.get(key(userName));
        if (account == null) {
            throw new UserStoreException("No user named " + userName);
        }
        return account;
    }

    private void addMember(String group, String userName) {
        if (!groupNames.containsKey(key(group))) {
            groupNames.put(key(group), group);
            members.put(key(group), new LinkedHashSet<String>());
        }
        members.get(key(group)).add(key(userName));
    }

    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase();
    }

    /** null, empty or "*" matches all; "*" is a wildcard; text without one matches as a part. */
    private static boolean matches(String filter, String name) {
        if (filter == null || filter.trim().length() == 0) {
            return true;
        }
        String f = filter.trim().toLowerCase();
        if (f.indexOf('*') < 0) {
            return name.toLowerCase().contains(f);
        }
        String[] parts = f.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return name.toLowerCase().matches(regex.toString());
    }
}
