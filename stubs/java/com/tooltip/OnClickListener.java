// Stand-in for the Tooltip library's click listener (com.tooltip).
package com.tooltip;

public interface OnClickListener {
    void onClick(Tooltip tooltip);
}
