// Stand-in for the Fragmentation fork's SupportFragment (me.yokeyword.fragmentation): a stack-managed support Fragment with XDroid-style layout, presenter and event-bus hooks.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.kit.KnifeKit;
import me.yokeyword.fragmentation.mvp.SPresent;
import rx.subjects.BehaviorSubject;

/**
 * The layout of getLayoutId is inflated once per instance and bound with ButterKnife; a later
 * onCreateView hands back the same view. initData runs each time the view is (re)attached.
 */
public abstract class SupportFragment<P> extends Fragment {

    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    private static final String ARG_REQUEST_CODE = "fragmentation_arg_request_code";
    private static final String ARG_REQUESTER_TAG = "fragmentation_arg_requester_tag";

    protected SupportActivity _mActivity;

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private P p;
    private View rootView;
    private boolean resumed;
    private boolean supportVisible;
    private int resultCode = RESULT_CANCELED;
    private Bundle resultData;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();

    /** Fragments that return true are registered on the event bus from onCreate to onDestroy. */
    public boolean useEventBus() {
        return false;
    }

    /**
     * Called on a back press while this fragment (or a child of it) is the one the user sees.
     * Return true when the press was handled here; false lets the parent or the activity pop.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    /** Receives what a fragment started with startForResult set before it was popped. */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    @SuppressWarnings("unchecked")
    public P getP() {
        if (p == null) {
            p = newP();
            if (p instanceof SPresent) {
                ((SPresent) p).attachV(this);
            }
        }
        return p;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        // Fragmentation's SupportFragment throws when attached to an activity that is not its
        // SupportActivity; this stub accepts it and leaves _mActivity null.
        if (context instanceof SupportActivity) {
            _mActivity = (SupportActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        if (useEventBus()) {
            BusProvider.getBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            KnifeKit.bind(this, rootView);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
        resumed = true;
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        resumed = false;
        updateSupportVisible();
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        if (isRemoving()) {
            deliverResult();
        }
        if (useEventBus()) {
            BusProvider.getBus().unregister(this);
        }
        if (p instanceof SPresent) {
            ((SPresent) p).detachV();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            updateSupportVisible();
        }
    }

    /** Visible = resumed, not hidden, the current pager page, inside a visible parent. */
    private void updateSupportVisible() {
        Fragment parent = getParentFragment();
        boolean parentVisible = parent == null
                || (parent instanceof SupportFragment ? ((SupportFragment) parent).supportVisible
                : parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint());
        boolean visible = resumed && !isHidden() && getUserVisibleHint() && parentVisible;
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (SupportFragment child : FragmentStack.stack(getChildFragmentManager())) {
                child.updateSupportVisible();
            }
        }
    }

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public RxPermissions getRxPermissions() {
        return new RxPermissions(getActivity());
    }

    public void start(SupportFragment toFragment) {
        FragmentStack.start(getFragmentManager(), this, toFragment, FragmentStack.STANDARD);
    }

    /** launchMode 1 starts nothing over a fragment of the same class; 2 pops back to one. */
    public void start(SupportFragment toFragment, int launchMode) {
        FragmentStack.start(getFragmentManager(), this, toFragment, launchMode);
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        Bundle args = toFragment.getArguments();
        if (args == null) {
            args = new Bundle();
            toFragment.setArguments(args);
        }
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_REQUESTER_TAG, getTag());
        start(toFragment);
    }

    /** Kept for the fragment that started this one for a result; delivered when this one leaves. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    private void deliverResult() {
        Bundle args = getArguments();
        final FragmentManager fm = getFragmentManager();
        if (args == null || fm == null || !args.containsKey(ARG_REQUEST_CODE)) {
            return;
        }
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        final String requesterTag = args.getString(ARG_REQUESTER_TAG);
        final int code = resultCode;
        final Bundle data = resultData != null ? resultData : new Bundle();
        // After the pop that removes this fragment has finished, so the requester may start or
        // pop fragments from its callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Fragment requester = fm.findFragmentByTag(requesterTag);
                if (requester instanceof SupportFragment && requester.isAdded()) {
                    ((SupportFragment) requester).onFragmentResult(requestCode, code, data);
                }
            }
        });
    }

    public void startWithPop(SupportFragment toFragment) {
        FragmentStack.startWithPop(getFragmentManager(), this, toFragment);
    }

    public void replaceFragment(SupportFragment toFragment, boolean addToBackStack) {
        FragmentStack.replace(getFragmentManager(), this, toFragment, addToBackStack);
    }

    public void pop() {
        FragmentStack.pop(getFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(getFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return FragmentStack.find(getFragmentManager(), fragmentClass);
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return FragmentStack.find(getChildFragmentManager(), fragmentClass);
    }

    /** The fragment below this one in the same stack, or null at the bottom. */
    public SupportFragment getPreFragment() {
        return FragmentStack.previous(getFragmentManager(), this);
    }

    /** Adds the fragments to a container of this fragment's view and shows the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentStack.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentStack.showHide(getChildFragmentManager(), showFragment, hideFragment);
    }

    public void hideSoftInput() {
        View view = getView() != null ? getView() : (getActivity() != null ? getActivity().getCurrentFocus() : null);
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(final View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
