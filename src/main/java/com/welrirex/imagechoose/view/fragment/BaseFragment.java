/*
 * Base fragment that, when its host activity implements FragmentListener, keeps that activity as
 * host in onCreate and calls it back from onStart each time the fragment starts. onBackPressed
 * returns false unless a subclass overrides it, and findView casts a view lookup to the caller's
 * expected type.
 */
package com.welrirex.imagechoose.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    protected FragmentListener host;

    /**
     * The cast is unchecked, so a wrong type shows up as a ClassCastException at the caller's
     * assignment, not here.
     */
    protected <T extends View> T findView(View root, int id){
        return (T)root.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // host stays null when the activity does not implement the interface, and onStart then
        // skips the callback.
        if (getActivity() instanceof FragmentListener) {
            host = (FragmentListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (host != null) {
            host.onFragmentStarted(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean onBackPressed() {
        return false;
    }

    public interface FragmentListener {

        /**
         * fragment已启动（onStart）时回调。
         *
         * @param fragment fragment实例
         */
        void onFragmentStarted(BaseFragment fragment);
    }
}
