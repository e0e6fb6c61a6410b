-- Tables, sequences and procedures that the project's SQL uses (MariaDB, sql_mode=ORACLE).
SET sql_mode=ORACLE;

CREATE SEQUENCE usersseq START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE sync_package_version_seq START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE remote_session_seq START WITH 1 INCREMENT BY 1;

-- Servers: the local server's row is the one users are created on.
CREATE TABLE s2s_server (
    server_id BIGINT PRIMARY KEY,
    name      VARCHAR(100) NOT NULL,
    local     INT
);
INSERT INTO s2s_server (server_id, name, local) VALUES (1, 'local', 1);

CREATE TABLE users (
    user_id         BIGINT PRIMARY KEY,
    name            VARCHAR(100) NOT NULL,
    server_id       BIGINT,
    last_logon_date BIGINT,
    dn              VARCHAR(250),
    is_admin        INT DEFAULT 0,
    status          INT DEFAULT 1
);

CREATE TABLE user_to_usergroup (
    user_id       BIGINT NOT NULL,
    user_group_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, user_group_id)
);

CREATE TABLE user_to_devices_security (
    user_id   BIGINT NOT NULL,
    device_id BIGINT NOT NULL
);

CREATE TABLE vendor_contact (
    user_id   BIGINT PRIMARY KEY,
    vendor_id BIGINT
);

-- identifier: 2 = a user's role, 1 = a group's role.
CREATE TABLE userroles (
    id         BIGINT NOT NULL,
    identifier INT NOT NULL,
    role_id    BIGINT NOT NULL
);

-- Device security (SecurityManager's filters).
CREATE TABLE drm_usergroup_attribute_values (
    user_group_id BIGINT NOT NULL,
    attr_id       BIGINT NOT NULL,
    value         VARCHAR(50)
);
CREATE TABLE usergroup_devices (
    user_group_id BIGINT NOT NULL,
    device_id     BIGINT NOT NULL,
    module_type   INT
);
CREATE TABLE case_device (
    case_id   BIGINT NOT NULL,
    device_id BIGINT NOT NULL
);
CREATE TABLE devicegroups (
    group_id   BIGINT NOT NULL,
    id         BIGINT NOT NULL,
    identifier INT NOT NULL
);
CREATE TABLE grouptogroup (
    parent_group_id BIGINT NOT NULL,
    child_group_id  BIGINT NOT NULL
);
CREATE TABLE device (
    device_id      BIGINT PRIMARY KEY,
    device_type_id BIGINT
);
CREATE TABLE devicetype (
    device_type_id BIGINT PRIMARY KEY
);
CREATE TABLE groupname (
    group_id       BIGINT PRIMARY KEY,
    device_type_id BIGINT
);
CREATE TABLE usergroupdevicegroupprivilege (
    device_group_id BIGINT NOT NULL,
    user_group_id   BIGINT NOT NULL
);

-- Remote-access sessions.
CREATE TABLE remote_session (
    session_id        BIGINT PRIMARY KEY,
    server_session_id VARCHAR(100),
    user_type         INT,
    create_date       BIGINT,
    device_id         BIGINT,
    secure_value      VARCHAR(100),
    description       VARCHAR(500)
);
CREATE TABLE remote_session_info (
    session_id        BIGINT PRIMARY KEY,
    interface_id      BIGINT,
    soap_id           BIGINT,
    bridge_id         BIGINT,
    server_id         BIGINT,
    user_id           BIGINT,
    enterprise_id     BIGINT,
    start_time        DATETIME(3),
    end_time          DATETIME(3),
    user_ip           VARCHAR(100),
    apb_ip            VARCHAR(100),
    agent_ip          VARCHAR(100),
    agent_site        VARCHAR(250),
    agent_device      VARCHAR(250),
    tasks             VARCHAR(500),
    problems          VARCHAR(500),
    log_file          VARCHAR(250),
    ports_used        VARCHAR(100),
    termination_cause INT,
    data_transfer     BIGINT,
    last_transfer     DATETIME(3)
);
CREATE TABLE remote_session_merge (
    primary_session_id BIGINT NOT NULL,
    merged_session_id  BIGINT NOT NULL
);
CREATE TABLE remote_session_users (
    session_id BIGINT NOT NULL,
    user_id    BIGINT NOT NULL
);

DELIMITER //

-- A new session and its info row; without a server session id one is made from the new id and
-- the secure value.
CREATE PROCEDURE create_remote_session(
    p_session_id OUT INT, p_user_type IN INT, p_create_date IN BIGINT, p_interface_id IN BIGINT,
    p_user_id IN BIGINT, p_enterprise_id IN BIGINT, p_device_id IN BIGINT,
    p_server_session_id IN VARCHAR2, p_secure IN VARCHAR2, p_description IN VARCHAR2)
AS
BEGIN
    SELECT remote_session_seq.nextval INTO p_session_id FROM dual;
    INSERT INTO remote_session (session_id, server_session_id, user_type, create_date, device_id,
                                secure_value, description)
        VALUES (p_session_id, NVL(p_server_session_id, p_session_id || p_secure), p_user_type,
                p_create_date, p_device_id, p_secure, p_description);
    INSERT INTO remote_session_info (session_id, interface_id, user_id, enterprise_id)
        VALUES (p_session_id, p_interface_id, p_user_id, p_enterprise_id);
END;
//

-- A session merged into a primary one: it takes the primary's user, server and enterprise.
CREATE PROCEDURE merge_remote_session(
    p_session_id OUT INT, p_create_date IN BIGINT, p_interface_id IN BIGINT, p_primary_id IN BIGINT,
    p_secure IN VARCHAR2, p_description IN VARCHAR2)
AS
BEGIN
    SELECT remote_session_seq.nextval INTO p_session_id FROM dual;
    INSERT INTO remote_session (session_id, server_session_id, user_type, create_date, device_id,
                                secure_value, description)
        SELECT p_session_id, p_session_id || p_secure, user_type, p_create_date, device_id,
               p_secure, p_description
          FROM remote_session WHERE session_id = p_primary_id;
    INSERT INTO remote_session_info (session_id, interface_id, server_id, user_id, enterprise_id)
        SELECT p_session_id, p_interface_id, server_id, user_id, enterprise_id
          FROM remote_session_info WHERE session_id = p_primary_id;
    INSERT INTO remote_session_merge (primary_session_id, merged_session_id)
        VALUES (p_primary_id, p_session_id);
END;
//

CREATE PROCEDURE update_remote_session_info(
    p_server_id IN BIGINT, p_soap_id IN BIGINT, p_bridge_id IN BIGINT, p_start_time IN DATETIME(3),
    p_end_time IN DATETIME(3), p_user_ip IN VARCHAR2, p_apb_ip IN VARCHAR2, p_agent_ip IN VARCHAR2,
    p_agent_site IN VARCHAR2, p_agent_device IN VARCHAR2, p_tasks IN VARCHAR2, p_problems IN VARCHAR2,
    p_log_file IN VARCHAR2, p_ports_used IN VARCHAR2, p_termination_cause IN INT,
    p_data_transfer IN BIGINT, p_last_transfer IN DATETIME(3), p_session_id IN BIGINT)
AS
BEGIN
    UPDATE remote_session_info
       SET server_id = p_server_id, soap_id = p_soap_id, bridge_id = p_bridge_id,
           start_time = p_start_time, end_time = p_end_time, user_ip = p_user_ip, apb_ip = p_apb_ip,
           agent_ip = p_agent_ip, agent_site = p_agent_site, agent_device = p_agent_device,
           tasks = p_tasks, problems = p_problems, log_file = p_log_file, ports_used = p_ports_used,
           termination_cause = p_termination_cause, data_transfer = p_data_transfer,
           last_transfer = p_last_transfer
     WHERE session_id = p_session_id;
END;
//

DELIMITER ;
