/*
 * Stand-in for the kd.bos platform: a form opened on its schema, with a page id, a page cache, a
 * data model, the controls its schema names, created on first use, and a RuleContainer service.
 */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.control.Control;
import kd.bos.form.rule.FormRuleExecuteContext;

public class FormView implements IFormView {
    private final String pageId = UUID.randomUUID().toString();
    private final IPageCache pageCache = new PageCache();
    private final MainEntityType type;
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public FormView(String formId) {
        this.type = EntityMetadataCache.getDataEntityType(formId);
        this.model = new FormDataModel(type);
        services.put(RuleContainer.class, new RuleContainer<FormRuleExecuteContext>());
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, k -> {
            String controlClass = type.getControls().get(k);
            if (controlClass == null) {
                return null;
            }
            try {
                Control control = (Control) Class.forName(controlClass).getDeclaredConstructor().newInstance();
                control.bind(this, k);
                return control;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("control " + controlClass + " cannot be created", e);
            }
        });
    }

    /**
     * Only RuleContainer is registered in this stub, so any other service type gives null, whereas
     * the platform's view also serves others such as IClientViewProxy.
     */
    @Override
    public <T> T getService(Class<T> serviceType) {
        return serviceType.cast(services.get(serviceType));
    }
}
