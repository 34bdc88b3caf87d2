/*
 * Holds up to three CloudFileItem references in fixed primary, secondary and tertiary slots, each
 * set and read independently; a slot never set stays null.
 */
package com.talletia.backup.clouddisk.entity;

public class CloudFileGroup {
	CloudFileItem primary;
	CloudFileItem secondary;
	CloudFileItem tertiary;
	
	public CloudFileItem getPrimary() {
		return primary;
	}
	public void setPrimary(CloudFileItem primary) {
		this.primary = primary;
	}
	public CloudFileItem getSecondary() {
		return secondary;
	}
	public void setSecondary(CloudFileItem secondary) {
		this.secondary = secondary;
	}
	public CloudFileItem getTertiary() {
		return tertiary;
	}
	public void setTertiary(CloudFileItem tertiary) {
		this.tertiary = tertiary;
	}
}
