// Stand-in for the real-time messaging SDK (native only, not served): a channel attribute; this service keeps none.
package io.agora.rtm;

public class RtmChannelAttribute {
}
