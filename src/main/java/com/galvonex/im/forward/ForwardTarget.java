package com.galvonex.im.forward;

/**
 * Where a message is forwarded to: a chat group or a person. A fake person stands for a group
 * (see ForwardTargets.resolveFakeTarget).
 */
public interface ForwardTarget {

    String getTargetId();

    String getPhotoUrl();

    boolean isFake();
}
