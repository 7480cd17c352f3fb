package cn.sydatro.tortoise.frameworkbase.logic;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 逻辑构造器基类。Maps each logic interface to its single implementation.
 */
public abstract class BaseLogicBuilder {

    /** Initialised here, because init() runs in the constructor before subclass fields are set. */
    private final Map<Class<?>, BaseLogic> mLogics = new HashMap<Class<?>, BaseLogic>();

    protected BaseLogicBuilder(Context context) {
        init(context);
    }

    /**
     * Registers the logics; called from the constructor.
     */
    protected abstract void init(Context context);

    protected void registerLogic(Class<?> interfaceClass, BaseLogic logic) {
        // A second registration for the same interface replaces the first.
        mLogics.put(interfaceClass, logic);
    }

    public Object getLogicByInterfaceClass(Class<?> interfaceClass) {
        // Returns null for an interface never registered; callers cast the result.
        return mLogics.get(interfaceClass);
    }

    public void addHandlerToAllLogics(Handler handler) {
        // Every registered logic gets the handler, including ones this screen never looks up.
        for (BaseLogic logic : mLogics.values()) {
            logic.addHandler(handler);
        }
    }

    public void removeHandlerFromAllLogics(Handler handler) {
        for (BaseLogic logic : mLogics.values()) {
            logic.removeHandler(handler);
        }
    }
}
