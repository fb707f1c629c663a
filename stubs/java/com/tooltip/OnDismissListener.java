// Stand-in for the Tooltip library's dismiss listener (com.tooltip).
package com.tooltip;

public interface OnDismissListener {
    void onDismiss();
}
