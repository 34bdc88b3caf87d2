/*
 * Names three ways to look up existing provider rows during incremental restore.
 */
package com.talletia.backup.format.database;

enum QueryMode {
	QUERY_DB_BEFORE_EVERY_INSERT, QUERY_DB_ONCE_USE_CURSOR, QUERY_DB_ONCE_READ_2_LIST;
}
