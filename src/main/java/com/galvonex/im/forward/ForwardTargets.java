/*
 * Turns a fake Person target into a ChatGroup carrying the person's id as groupId and photo as
 * headerUrl; every other target, null included, is returned unchanged.
 */
package com.galvonex.im.forward;

import com.dornemex.eas.eclite.model.ChatGroup;
import com.dornemex.eas.eclite.model.Person;

public class ForwardTargets {

    public static ForwardTarget resolveFakeTarget(ForwardTarget target) {
        if (target instanceof Person && target.isFake()) {
            String headerUrl = ((Person) target).photoUrl;
            String targetId = ((Person) target).id;
            ChatGroup group = new ChatGroup();
            group.headerUrl = headerUrl;
            group.groupId = targetId;
            return group;
        }
        return target;
    }
}
