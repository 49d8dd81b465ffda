/*
 * Turns an operation key into its display name. It first reads an entity id from the converter's
 * context map and looks the key up among the root entity's operations in that entity's runtime
 * metadata. If that finds nothing, or no entity id is available, it falls back to the global
 * operation type list. It returns null when neither source matches.
 */
package kd.bos.workflow.design.property.alias.converter;

import java.util.List;
import java.util.Map;

import kd.bos.designer.property.alias.AbstractPropertyConverter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.workflow.engine.WfUtils;

public class OperationConverter extends AbstractPropertyConverter {

    @Override
    public Object convert(Object value) {
        // A null key returns null before the context is inspected.
        if (value == null) {
            return null;
        }

        if (context instanceof Map) {
            Map<String, Object> ctx = (Map<String, Object>)context;

            // Precedence is: an explicit entityId, then the node properties, then the process
            // properties' entraBillId.
            Object entityId = ctx.get("entityId");
            if (entityId == null) {
                Object nodeProperties = ctx.get("nodeProperties");
                Object processProperties = ctx.get("processProperties");

                if (nodeProperties instanceof Map) {
                    String autoTask = (String)ctx.get("autoTask");
                    // When autoTask is non-empty, the entity id is read from the node property
                    // "service.entityId" instead of "entityId".
                    if (WfUtils.isNotEmpty(autoTask)) {
                        entityId = ((Map)nodeProperties).get("service.entityId");
                    }
                    else {
                        entityId = ((Map)nodeProperties).get("entityId");
                    }
                }

                // The process fallback is used only when the node properties gave no id.
                if (entityId == null && processProperties instanceof Map) {
                    entityId = ((Map)processProperties).get("entraBillId");
                }
            }

            if (entityId != null) {
                EntityMetadata metadata = getEntityMetadata(ctx, entityId);

                List<Operation> operations = metadata.getRootEntity().getOperations();
                for (Operation operation : operations) {
                    // The key is compared with value.toString(), and the first matching
                    // operation's localized name wins.
                    if (value.toString().equals(operation.getKey())) {
                        return operation.getName().getLocaleValue();
                    }
                }
            }
        }

        // This fallback also runs when the entity's operations contain no match. Entries are
        // matched on "Key", and "Name" is returned.
        List<Map<String, Object>> opTypes = Operation.getOperationTypes();
        for (Map<String, Object> op : opTypes) {
            if (value.toString().equals(op.get("Key"))) {
                return op.get("Name");
            }
        }

        return null;
    }

    /**
     * When the context holds a Map under "entityMetadataCache", metadata is looked up by the id
     * string and read only on a miss. The result is then stored, so later conversions sharing that
     * context reuse it. Without such a map, the metadata is read on every call.
     */
    private EntityMetadata getEntityMetadata(Map<String, Object> ctx, Object entityId) {
        if (ctx != null && ctx.get("entityMetadataCache") instanceof Map) {
            Map<String, EntityMetadata> entityMetadataCache = (Map<String, EntityMetadata>)ctx.get("entityMetadataCache");
            EntityMetadata entityMetadata = entityMetadataCache.get(entityId.toString());
            if (entityMetadata == null) {
                entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId.toString(), MetaCategory.Entity);
                entityMetadataCache.put(entityId.toString(), entityMetadata);
            }
            return entityMetadata;
        }
        return (EntityMetadata)MetadataDao.readRuntimeMeta(entityId.toString(), MetaCategory.Entity);
    }
}
