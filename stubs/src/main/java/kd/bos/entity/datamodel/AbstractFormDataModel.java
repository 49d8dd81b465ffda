// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class AbstractFormDataModel extends kd.bos.entity.datamodel.IDataModel {
}
