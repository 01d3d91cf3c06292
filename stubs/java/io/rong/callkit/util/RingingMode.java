// Stand-in for RongCloud CallKit's RingingMode (not served by any registry): which ring to play.
package io.rong.callkit.util;

public enum RingingMode { Incoming, Outgoing }
