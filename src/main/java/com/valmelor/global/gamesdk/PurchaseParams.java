/*
 * Builds an immutable description of one purchase request. The caller creates a Build with the
 * product id, chains setters for the optional fields and calls build. build copies every builder
 * value into a new PurchaseParams, so changing the builder afterwards does not affect objects
 * already built. Fields that are never set stay null, except skuType, which defaults to INAPP.
 */
package com.valmelor.global.gamesdk;

public final class PurchaseParams {

    public enum SkuType {
        INAPP,
        SUBS,
    }

    /**
     * Each setter stores its value and returns the same builder, so calls chain, and setting a
     * field twice keeps the last value. For example, new Build("gem_100").setOrderId("o1").build()
     * yields productId gem_100, orderId o1, skuType INAPP and null for the other six fields.
     */
    public static final class Build {
        /**
         * 商品信息
         */
        private final String productId;
        private String productName;
        /**
         * Defaults to INAPP, so a builder that never calls setSkuType still yields a non-null
         * type.
         */
        private SkuType skuType = SkuType.INAPP;

        /**
         * 游戏订单信息
         */
        private String orderId;
        private String roleId;
        private String serverId;
        private String serverName;
        private String payCallbackUrl;
        private String payload;

        /**
         * productId is the only value the builder requires, and it cannot change afterwards; a
         * null is accepted and passed on unchanged.
         */
        public Build(String productId) {
            this.productId = productId;
        }

        public PurchaseParams build() {
            return new PurchaseParams(this);
        }

        public Build setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Build setPayCallbackUrl(String payCallbackUrl) {
            this.payCallbackUrl = payCallbackUrl;
            return this;
        }

        public Build setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Build setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Build setRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Build setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Build setServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        public Build setSkuType(SkuType skuType) {
            this.skuType = skuType;
            return this;
        }
    }

    private final String productId;
    private final String productName;
    private final SkuType skuType;
    private final String orderId;
    private final String roleId;
    private final String serverId;
    private final String serverName;
    private final String payCallbackUrl;
    private final String payload;

    private PurchaseParams(Build builder) {
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.skuType = builder.skuType;
        this.orderId = builder.orderId;
        this.roleId = builder.roleId;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.payCallbackUrl = builder.payCallbackUrl;
        this.payload = builder.payload;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public SkuType getSkuType() {
        return skuType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPayCallbackUrl() {
        return payCallbackUrl;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Every field is written, and nulls appear as the text null, e.g. productName='null', so
        // the output shows which values were never set.
        return "PurchaseParams{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", skuType=" + skuType +
                ", orderId='" + orderId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", payCallbackUrl='" + payCallbackUrl + '\'' +
                ", payload='" + payload + '\'' +
                '}';
    }
}
