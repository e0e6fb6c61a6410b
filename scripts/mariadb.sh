#!/usr/bin/env bash
# Installs MariaDB if missing, starts it on 127.0.0.1:3307 with its data under /tmp/portal-mariadb,
# and (re)creates the database `portal` and its user from 001_com/src/main/resources/schema.sql.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
data=${PORTAL_DB_DIR:-/tmp/portal-mariadb}
port=3307
sock="$data/mysqld.sock"

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

client() { mariadb --protocol=socket -S "$sock" -uroot "$@"; }

if ! client -e 'SELECT 1' >/dev/null 2>&1; then
    if [ ! -d "$data/db/mysql" ]; then
        mkdir -p "$data/db"
        mariadb-install-db --user=root --datadir="$data/db" --auth-root-authentication-method=socket >/dev/null
    fi
    setsid mariadbd --user=root --datadir="$data/db" --socket="$sock" --port=$port --bind-address=127.0.0.1 \
        --lower-case-table-names=1 --pid-file="$data/mysqld.pid" --log-error="$data/error.log" >/dev/null 2>&1 &
    for _ in $(seq 60); do
        client -e 'SELECT 1' >/dev/null 2>&1 && break
        sleep 1
    done
fi

client <<SQL
DROP DATABASE IF EXISTS portal;
CREATE DATABASE portal;
CREATE USER IF NOT EXISTS 'portal'@'127.0.0.1' IDENTIFIED BY 'portal';
GRANT ALL PRIVILEGES ON portal.* TO 'portal'@'127.0.0.1';
SQL
client portal < "$here/001_com/src/main/resources/schema.sql"
echo "MariaDB ready on 127.0.0.1:$port, database portal"
