/*
 * Holds facade settings that are filled in through setters: flags named ca, tokenAuth and
 * timeLimitCheck, a time limit and a tolerance, worker and datacenter numbers, and a nested
 * Cluster with host, port and resource. getInstance fetches the bean from the Spring context
 * rather than building one, so callers read the values bound there.
 */
package kd.ebg.note.mservice.facade.config;

import kd.ebg.egf.common.annotation.Component;
import kd.ebg.note.common.utils.SpringContextUtil;

@Component
public class FacadeProperties {
    private boolean ca;
    private boolean tokenAuth;
    private long timeLimit;
    private boolean timeLimitCheck;

    /**
     * Each call goes through the context lookup, so the result is whatever bean the context holds,
     * not a new object.
     */
    public static FacadeProperties getInstance() {
        return SpringContextUtil.getBean(FacadeProperties.class);
    }

    /**
     * Defaults to 2000 when no value is set; the unit is not fixed here.
     */
    private long timeTolerate = 2000;
    /**
     * 工作机器号
     */
    private int workerID = 0;

    /**
     * 数据中心编号
     */
    private int dataCenterID = 0;

    /**
     * Stays null until setCluster is called, so callers of getCluster must handle null.
     */
    private Cluster cluster;

    public boolean isCa() { return ca; }

    public void setCa(boolean ca) { this.ca = ca; }

    public boolean isTokenAuth() { return tokenAuth; }

    public void setTokenAuth(boolean tokenAuth) { this.tokenAuth = tokenAuth; }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public boolean isTimeLimitCheck() {
        return timeLimitCheck;
    }

    public void setTimeLimitCheck(boolean timeLimitCheck) {
        this.timeLimitCheck = timeLimitCheck;
    }

    public long getTimeTolerate() {
        return timeTolerate;
    }

    public void setTimeTolerate(long timeTolerate) {
        this.timeTolerate = timeTolerate;
    }

    public int getWorkerID() {
        return workerID;
    }

    public void setWorkerID(int workerID) {
        this.workerID = workerID;
    }

    public int getDataCenterID() {
        return dataCenterID;
    }

    public void setDataCenterID(int dataCenterID) {
        this.dataCenterID = dataCenterID;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    /**
     * A plain holder: when unset, port stays 0 and host and resource stay null.
     */
    public static class Cluster {
        private String host;
        private int port;
        private String resource;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }
    }
}
