// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    default kd.bos.service.upgrade.UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }
}
