/*
 * Carries the outcome of an operation: a result code held as text, an optional session ID, a typed
 * payload and a map of extra keyed values. Each constructor chains to a shorter one and then adds
 * one field. Each setter and put return the same object, so calls can be chained.
 */
package cn.sydatro.tortoise.common;

import java.util.HashMap;

public class Ret<T> {

    private String mRetCode;
    private String mSessionID;
    private T mObj;
    private HashMap<String, Object> mMap = new HashMap<String, Object>();

    public Ret() {
    }

    public Ret(String ret) {
        this();
        mRetCode = ret;
    }

    public Ret(String ret, String sessionID) {
        this(ret);
        mSessionID = sessionID;
    }

    public Ret(String ret, String sessionID, T obj) {
        this(ret, sessionID);
        mObj = obj;
    }

    public Ret(int result) {
        this();
        mRetCode = String.valueOf(result);
    }

    public Ret(int result, String sessionID) {
        this(result);
        mSessionID = sessionID;
    }

    public Ret(int result, String sessionID, T obj) {
        this(result, sessionID);
        mObj = obj;
    }

    public String getRet() {
        return mRetCode;
    }

    /**
     * Parses the stored code. A null or non-numeric code raises NumberFormatException, which is
     * swallowed, so the method then returns 0, the same as for a code of "0". For example,
     * Ret(200) stores "200" and this returns 200.
     */
    public int getResult() {
        int result = 0;
        try {
            result = Integer.parseInt(mRetCode);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    public Ret<T> setRet(String ret) {
        mRetCode = ret;
        return this;
    }

    public Ret<T> setRet(int ret) {
        mRetCode = String.valueOf(ret);
        return this;
    }

    public String getSessionID() {
        return mSessionID;
    }

    public Ret<T> setSessionID(String sessionID) {
        mSessionID = sessionID;
        return this;
    }

    public T getObj() {
        return mObj;
    }

    public Ret<T> setObj(T obj) {
        mObj = obj;
        return this;
    }

    /**
     * Returns null for a key that was never put, as HashMap.get does; a later put with the same
     * key replaces the earlier value.
     */
    public Object get(String key) {
        return mMap.get(key);
    }

    public Ret<T> put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }
}
