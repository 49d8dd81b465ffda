// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.user;

public class UserServiceHelper {
    public static <R>R get(java.util.List<Long> p0, String[] p1, Object p2) {
        return null;
    }
    public static <R>R getPeopleUnderPosition(java.util.Set<Long> p0) {
        return null;
    }
    public static <R>R getUserAvatarPath(java.util.List<Long> p0, boolean p1) {
        return null;
    }
    /** The user type (usertype, a number) of each bos_user row of the store whose id is in the list and that has one. */
    @SuppressWarnings("unchecked")
    public static <R>R getUserBaseTypeByIds(java.util.List<Long> p0) {
        java.util.Map<Long, Integer> types = new java.util.HashMap<>();
        for (Long id : p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_user", id);
            if (row != null && row.get("usertype") != null && !row.getString("usertype").isEmpty()) {
                types.put(id, row.getInt("usertype"));
            }
        }
        return (R) types;
    }
    /** id, name and number of each bos_user row of the store whose id is in the list (or of the one user with the id). */
    @SuppressWarnings("unchecked")
    public static <R>R getUserInfoByID(Object p0) {
        if (!(p0 instanceof java.util.Collection)) {
            // One user's id gives that user's info (empty when there is none).
            java.util.List<java.util.Map<String, Object>> one = getUserInfoByID(java.util.Collections.singletonList(p0));
            return (R) (one.isEmpty() ? new java.util.HashMap<String, Object>() : one.get(0));
        }
        java.util.List<java.util.Map<String, Object>> out = new java.util.ArrayList<>();
        for (Object id : (java.util.Collection<?>) p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_user", id);
            if (row != null) {
                java.util.Map<String, Object> info = new java.util.HashMap<>();
                info.put("id", row.getLong("id"));
                info.put("name", row.getString("name"));
                info.put("number", row.getString("number"));
                out.add(info);
            }
        }
        return (R) out;
    }
    /**
     * Gives null here, while the platform returns the user's main org id.
     */
    public static <R>R getUserMainOrgId(Object p0) {
        return null;
    }
    public static boolean isUserEnable(Object p0) {
        kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", p0);
        return user != null && user.getBoolean("enable");
    }
}
