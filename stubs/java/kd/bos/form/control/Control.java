/*
 * Stand-in for the kd.bos platform: a control on a form.
 */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class Control {
    protected IFormView view;
    private String key;

    /** Host's part: places the control on its form under its key. */
    public void bind(IFormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public String getKey() {
        return key;
    }

    public IDataModel getModel() {
        return view.getModel();
    }
}
