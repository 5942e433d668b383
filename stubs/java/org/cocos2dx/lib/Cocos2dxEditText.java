// Stand-in for Cocos2d-x's Cocos2dxEditText: the plain EditText the engine takes its text input from.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
