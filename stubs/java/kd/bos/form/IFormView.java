/*
 * Stand-in for the kd.bos platform: an open form.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IPageCache getPageCache();

    String getPageId();

    IDataModel getModel();

    Control getControl(String key);

    <T> T getService(Class<T> serviceType);
}
