/*
 * Result of a track-id request; status 1 means trackId holds the new id, and other statuses carry
 * errorMessage.
 */
package com.zalbevo.video;

final class TrackResult {
	int status;
	String trackId;
	String errorMessage;
}
