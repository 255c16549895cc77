/*
 * Immutable lookup key for a translation: source text, language, and numeric context, class and
 * object IDs. Two keys with equal fields are equal and share a hash code, so the key can index
 * hash-based maps.
 */
package it.obderix.sealux.helpers.i18nmanager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class I18NKey {
    private final String mKey;
    private final int mContext;
    private final int mClassID;
    private final int mObjID;
    private final String mLanguage;
    /**
     * Cached because every field is final; the hash cannot change after construction.
     */
    private final int mHashCode;

    public I18NKey(String key, String language, int context, int cID, int objID) {
        mKey = key;
        mContext = context;
        mClassID = cID;
        mObjID = objID;
        mLanguage = language;
        // Hashes the same five fields that equals compares, so equal keys always give equal hash
        // codes; the order of fields differs from equals, which does not matter.
        mHashCode = new HashCodeBuilder()
                .append(mKey)
                .append(mLanguage)
                .append(mContext)
                .append(mClassID)
                .append(mObjID)
                .toHashCode();
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match rather than instanceof, so a subclass instance never equals a plain
        // key.
        if (getClass() != obj.getClass())
            return false;
        I18NKey other = (I18NKey) obj;
        return new EqualsBuilder()
                .append(mKey, other.mKey)
                .append(mClassID, other.mClassID)
                .append(mContext, other.mContext)
                .append(mObjID, other.mObjID)
                .append(mLanguage, other.mLanguage)
                .isEquals();
    }

    public int getClassID() {
        return mClassID;
    }

    public int getContext() {
        return mContext;
    }

    public int getObjID() {
        return mObjID;
    }

    public String getKey() {
        return mKey;
    }

    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        // objID is formatted with %s; the boxed int prints the same as %d would.
        return String.format("key=%s:lang=%s:ctx=%d:cid=%d:objID=%s", mKey, mLanguage, mContext, mClassID, mObjID);
    }
}
