/*
 * Translation callback holding a reference object; translated does nothing unless overridden.
 */
package it.obderix.sealux.helpers.i18nmanager;

public class OnTranslate {
    private Object mObjRef;

    public OnTranslate(Object objRef) {
        mObjRef = objRef;
    }

    public Object getObjRef() {
        return mObjRef;
    }

    public void translated(String key) {
    }
}
