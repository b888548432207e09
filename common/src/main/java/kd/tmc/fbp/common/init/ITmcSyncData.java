package kd.tmc.fbp.common.init;

/**
 * A one-off data upgrade, created by class name (public no-argument constructor) and run from the
 * data update page.
 */
public interface ITmcSyncData {

    SyncDataResult syncData();
}
