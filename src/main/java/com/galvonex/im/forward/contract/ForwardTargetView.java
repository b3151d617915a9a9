/*
 * Recipient display contract: binds one ForwardTarget, or lists several targets or Person models,
 * each given a Context.
 */
package com.galvonex.im.forward.contract;

import android.content.Context;

import com.dornemex.eas.eclite.model.Person;
import com.galvonex.im.forward.ForwardTarget;

import java.util.List;

public interface ForwardTargetView extends ForwardView {
    void bindTarget(Context context, ForwardTarget target);
    void showTargets(Context context, List<ForwardTarget> targets);
    void showModels(Context context, List<Person> models);
}
