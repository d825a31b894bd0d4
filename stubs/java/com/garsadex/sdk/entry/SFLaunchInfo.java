/*
 * Stand-in for the core SDK's app-launch information (opaque to the project's code).
 */
package com.garsadex.sdk.entry;

public class SFLaunchInfo {
}
