package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

/**
 * Posted on the bus when the user's avatar changed, so the screens that show it load it again.
 */
public class AvatarChangeEvent {
}
