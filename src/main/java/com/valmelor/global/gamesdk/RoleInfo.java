/*
 * Holds an immutable snapshot of a game role's data, created only through the nested Build class.
 * The Build constructor fixes the Behavior, and chained setters fill in the optional fields.
 * build() then copies every field into a new RoleInfo through the private constructor. Fields that
 * were never set keep Java defaults: 0 for the ints and null for the Strings. toString renders all
 * eleven fields for logging.
 */
package com.valmelor.global.gamesdk;

public final class RoleInfo {

    /**
     * Each constant carries a fixed code from 1 to 4, returned by getValue; the codes stay the
     * same even if the constants are reordered, unlike ordinal().
     */
    public enum Behavior {
        ENTER_GAME(1),
        LEVEL_UP(2),
        ENTER_INSTANCE_DUNGEON(3),
        CREATE_ROLE(4),
        ;
        private final int value;
        Behavior(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A mutable builder: only behavior is required up front, and any setter left uncalled leaves
     * its field at 0 or null in the built RoleInfo.
     */
    public static final class Build {
        private final Behavior behavior;

        /**
         * 角色基础数据
         */
        private String id;
        private String userId;
        private String name;
        private int level;

        private int vipLevel;
        private int campaignLevel;
        private int cityLevel;

        /**
         * 游戏服务器信息
         */
        private String serverId;
        private String serverName;

        /**
         * 虚拟货币存量
         */
        private int virtualCurrencyAmount;


        /**
         * behavior is not null-checked here, so a null passes straight through to
         * RoleInfo.getBehavior().
         */
        public Build(Behavior behavior) {
            this.behavior = behavior;
        }

        /**
         * Copies the current values, so one builder can be reused: setLevel(5).build() and then
         * setLevel(6).build() yield two objects with levels 5 and 6, and the first keeps 5.
         */
        public RoleInfo build() {
            return new RoleInfo(this);
        }

        /**
         * Each setter overwrites its field and returns this, so calls chain in any order; calling
         * the same setter twice keeps only the last value.
         */
        public Build setCampaignLevel(int campaignLevel) {
            this.campaignLevel = campaignLevel;
            return this;
        }

        public Build setCityLevel(int cityLevel) {
            this.cityLevel = cityLevel;
            return this;
        }

        public Build setId(String id) {
            this.id = id;
            return this;
        }

        public Build setLevel(int level) {
            this.level = level;
            return this;
        }

        public Build setName(String name) {
            this.name = name;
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

        public Build setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Build setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
            return this;
        }

        public Build setVirtualCurrencyAmount(int virtualCurrencyAmount) {
            this.virtualCurrencyAmount = virtualCurrencyAmount;
            return this;
        }
    }

    /**
     * Every field is final and assigned only in the private constructor, so an instance cannot
     * change after build().
     */
    private final Behavior behavior;

    /**
     * 角色基础数据
     */
    private final String id;
    private final String userId;
    private final String name;
    private final int level;
    private final int vipLevel;
    private final int campaignLevel;
    private final int cityLevel;

    /**
     * 游戏服务器信息
     */
    private final String serverId;
    private final String serverName;

    /**
     * 虚拟货币存量
     */
    private final int virtualCurrencyAmount;

    /**
     * Fields are copied one by one, so a field added to Build must also be copied here, or the
     * built object silently keeps the default.
     */
    private RoleInfo(Build builder) {
        this.behavior = builder.behavior;

        this.id = builder.id;
        this.userId = builder.userId;
        this.name = builder.name;
        this.level = builder.level;
        this.vipLevel = builder.vipLevel;
        this.campaignLevel = builder.campaignLevel;
        this.cityLevel = builder.cityLevel;

        this.serverId = builder.serverId;
        this.serverName = builder.serverName;

        this.virtualCurrencyAmount = builder.virtualCurrencyAmount;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public int getCampaignLevel() {
        return campaignLevel;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public String getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserId() {
        return userId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getVirtualCurrencyAmount() {
        return virtualCurrencyAmount;
    }

    /**
     * String fields are wrapped in single quotes, so an unset one prints as 'null'.
     */
    @Override
    public String toString() {
        return "RoleInfo{" +
                "behavior=" + behavior +
                ", id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", vipLevel=" + vipLevel +
                ", campaignLevel=" + campaignLevel +
                ", cityLevel=" + cityLevel +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", virtualCurrencyAmount=" + virtualCurrencyAmount +
                '}';
    }
}
