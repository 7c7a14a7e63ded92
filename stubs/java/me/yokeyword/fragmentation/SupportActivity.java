// Stand-in for the Fragmentation fork's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity hosting the fragment stack, with XDroid-style layout, presenter and event-bus hooks.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import me.yokeyword.fragmentation.event.BusProvider;
import me.yokeyword.fragmentation.mvp.SPresent;
import rx.subjects.BehaviorSubject;

/**
 * onCreate sets the content view of getLayoutId, binds it with ButterKnife, then calls initData.
 * A back press goes first to the fragment the user sees (and its parents), then to
 * onBackPressedSupport, which pops the stack or finishes at its root.
 */
public abstract class SupportActivity<P> extends AppCompatActivity {

    /** Gets every touch event the activity dispatches, before its views do. */
    public interface FragmentTouchListener {
        boolean onTouch(MotionEvent event);
    }

    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private final List<FragmentTouchListener> touchListeners = new ArrayList<>();
    private P p;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();

    /** Activities that return true are registered on the event bus from onCreate to onDestroy. */
    public boolean useEventBus() {
        return false;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
        }
        if (useEventBus()) {
            BusProvider.getBus().register(this);
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (useEventBus()) {
            BusProvider.getBus().unregister(this);
        }
        if (p instanceof SPresent) {
            ((SPresent) p).detachV();
        }
        super.onDestroy();
    }

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public RxPermissions getRxPermissions() {
        return new RxPermissions(this);
    }

    @Override
    public void onBackPressed() {
        if (FragmentStack.dispatchBack(FragmentStack.active(getSupportFragmentManager()))) {
            return;
        }
        onBackPressedSupport();
    }

    /** A back press no fragment took: pops the top fragment, or finishes at the root. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    /** Shows toFragment in containerId as the bottom of the stack. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public void pop() {
        FragmentStack.pop(getSupportFragmentManager());
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentStack.popTo(getSupportFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return FragmentStack.find(getSupportFragmentManager(), fragmentClass);
    }

    public void registFragmentTouchListener(FragmentTouchListener listener) {
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    public void unregistFragmentTouchListener(FragmentTouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (FragmentTouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
