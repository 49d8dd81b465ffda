// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

@SuppressWarnings("unchecked")
public class BillEntityType extends kd.bos.entity.MainEntityType {
    private String billNo;
    public BillEntityType() {
    }
    public BillEntityType(String billNo) {
        this.billNo = billNo;
    }
    /** A bill's primary key "id" is a long field. */
    @Override
    public kd.bos.dataentity.metadata.ISimpleProperty getPrimaryKey() {
        kd.bos.entity.property.LongProp key = new kd.bos.entity.property.LongProp() {
            @Override
            public Class<?> getPropertyType() {
                return Long.class;
            }
        };
        key.setName("id");
        return key;
    }
    public <R>R getBillNo() {
        return (R) billNo;
    }
    public <R>R getBillType() {
        return null;
    }
}
