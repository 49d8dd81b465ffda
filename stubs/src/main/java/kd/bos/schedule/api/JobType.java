// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME, TIMING;
}
