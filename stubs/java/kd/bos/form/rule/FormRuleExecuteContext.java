/*
 * Stand-in for the kd.bos platform: what a form rule runs against.
 */
package kd.bos.form.rule;

import kd.bos.form.IFormView;

public class FormRuleExecuteContext {
    private final IFormView view;

    public FormRuleExecuteContext(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
