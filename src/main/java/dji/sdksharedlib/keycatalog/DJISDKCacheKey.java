/*
 * Identifies one cached value or action. A key is immutable once built and can only be made
 * through Builder, since the constructor is private. equals and hashCode both cover all five
 * fields, so a key can be rebuilt anywhere and still find the same entry in DJISDKCache's maps.
 */
package dji.sdksharedlib.keycatalog;

import java.util.Objects;

/**
 * Names one value or action in the cache: component, index, sub-component and param key. Keys are
 * equal by those values.
 */
public class DJISDKCacheKey {

    /**
     * All fields are final, so a key's hash never changes while the key sits in a map.
     */
    private final String component;
    private final int index;
    private final String subComponent;
    private final int subComponentIndex;
    private final String paramKey;

    /**
     * Copies the builder's current fields, so later changes to the builder do not affect keys
     * already built.
     */
    private DJISDKCacheKey(Builder builder) {
        this.component = builder.component;
        this.index = builder.index;
        this.subComponent = builder.subComponent;
        this.subComponentIndex = builder.subComponentIndex;
        this.paramKey = builder.paramKey;
    }

    public String getComponent() {
        return component;
    }

    public int getIndex() {
        return index;
    }

    public String getSubComponent() {
        return subComponent;
    }

    public int getSubComponentIndex() {
        return subComponentIndex;
    }

    public String getParamKey() {
        return paramKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DJISDKCacheKey)) {
            return false;
        }
        DJISDKCacheKey that = (DJISDKCacheKey) o;
        // Null strings compare equal to null, so two keys without a sub-component match if the
        // other fields do.
        return index == that.index
                && subComponentIndex == that.subComponentIndex
                && Objects.equals(component, that.component)
                && Objects.equals(subComponent, that.subComponent)
                && Objects.equals(paramKey, that.paramKey);
    }

    @Override
    public int hashCode() {
        // Uses the standard 31-multiplier scheme over the same fields as equals, so equal keys
        // always hash equally.
        int result = component != null ? component.hashCode() : 0;
        result = 31 * result + index;
        result = 31 * result + (subComponent != null ? subComponent.hashCode() : 0);
        result = 31 * result + subComponentIndex;
        result = 31 * result + (paramKey != null ? paramKey.hashCode() : 0);
        return result;
    }

    /**
     * The key as a path: component/index[/subComponent/subIndex]/paramKey.
     */
    public String getKeyPath() {
        return toString();
    }

    @Override
    public String toString() {
        // Component "Gimbal", index 1 and param "Pitch" give "Gimbal/1/Pitch". Without a
        // sub-component the sub-index is omitted, so keys that differ only there print the same
        // text but are not equal.
        return component + "/" + index + (subComponent != null ? "/" + subComponent + "/" + subComponentIndex : "")
                + "/" + paramKey;
    }

    /**
     * Fields left unset stay null or 0, so an index that is never set means index 0.
     */
    public static class Builder {
        private String component;
        private int index;
        private String subComponent;
        private int subComponentIndex;
        private String paramKey;

        public Builder component(String component) {
            this.component = component;
            return this;
        }

        public Builder index(int index) {
            this.index = index;
            return this;
        }

        public Builder subComponent(String subComponent) {
            this.subComponent = subComponent;
            return this;
        }

        public Builder subComponentIndex(int subComponentIndex) {
            this.subComponentIndex = subComponentIndex;
            return this;
        }

        public Builder paramKey(String paramKey) {
            this.paramKey = paramKey;
            return this;
        }

        public DJISDKCacheKey build() {
            return new DJISDKCacheKey(this);
        }
    }
}
