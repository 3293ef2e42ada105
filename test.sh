#!/usr/bin/env bash
# Builds the plug-in and runs all tests. Starts what the tests need and stops it
# afterwards: a MariaDB server on loopback (case-sensitive names) with a
# database and a user with a password, and Xvfb when there is no display.
set -eu
cd "$(dirname "$0")"
export DB_HOST=127.0.0.1 DB_PORT=${DB_PORT:-3307} DB_NAME=phpgen DB_USER=phpgen DB_PASSWORD=phpgen-secret
tmp=$(mktemp -d)
trap 'kill $(jobs -p) 2>/dev/null; wait; rm -rf "$tmp"' EXIT
mariadb-install-db --no-defaults --datadir="$tmp/data" --auth-root-authentication-method=normal >"$tmp/install.log"
/usr/sbin/mariadbd --no-defaults --datadir="$tmp/data" --socket="$tmp/mysqld.sock" --port="$DB_PORT" \
	--bind-address=127.0.0.1 --user="$(id -un)" >"$tmp/mariadb.log" 2>&1 &
for i in $(seq 30); do mariadb-admin --no-defaults -S "$tmp/mysqld.sock" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
[ -S "$tmp/mysqld.sock" ] || { cat "$tmp/mariadb.log"; exit 1; }
mariadb --no-defaults -S "$tmp/mysqld.sock" -uroot <<SQL
CREATE DATABASE $DB_NAME;
CREATE USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER '$DB_USER'@'%' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON $DB_NAME.* TO '$DB_USER'@'localhost', '$DB_USER'@'%';
SQL
if [ -z "${DISPLAY:-}" ]; then
	Xvfb :99 -screen 0 1600x1000x24 >"$tmp/xvfb.log" 2>&1 &
	export DISPLAY=:99
fi
mvn -B verify
