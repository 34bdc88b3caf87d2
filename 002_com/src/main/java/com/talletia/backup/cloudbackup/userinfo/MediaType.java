/*
 * Lists the three media kinds: image, video and audio.
 */
package com.talletia.backup.cloudbackup.userinfo;

enum MediaType {
	MEDIA_IMAGE,
	MEDIA_VIDEO,
	MEDIA_AUDIO,
}
