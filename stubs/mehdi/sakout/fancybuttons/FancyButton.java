// Stand-in for the FancyButtons library's button, which no registry here serves: a button that
// shows its word (android:text) and, through setIconResource, a drawable as its icon on the left.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

//---------------------------------------------------------------------------------------------------
public class FancyButton extends Button
//===================================================================================================
{
    public FancyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setIconResource(int drawable)
    {
        setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }
}
