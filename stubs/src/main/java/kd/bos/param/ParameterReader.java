// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.param;

/** A form's bill parameter: the store's bos_billparameter row whose id is the form (e.g. printcondition, printconditionvalue). */
public class ParameterReader {
    @SuppressWarnings("unchecked")
    public static <R>R getBillParameter(String p0) {
        return (R) kd.bos.stub.store.MemoryStore.findById("bos_billparameter", p0);
    }
}
