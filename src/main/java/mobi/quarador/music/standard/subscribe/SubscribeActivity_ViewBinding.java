/*
 * Binds SubscribeActivity's text views from a source view and wires the later and close views to
 * click listeners, keeping both views so unbind can detach them. unbind clears the activity's view
 * fields and listeners and can run only once; a second call throws IllegalStateException.
 */
package mobi.quarador.music.standard.subscribe;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import quarador.android.a810dishapatani.R;

public class SubscribeActivity_ViewBinding implements Unbinder
{
    private SubscribeActivity target;

    private View laterView;
    private View closeView;
    public SubscribeActivity_ViewBinding(SubscribeActivity target, View source)
    {
        this.target = target;

        // 初始化控件
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        target.tvSubscribe = Utils.findRequiredViewAsType(source, R.id.tvSubscribe, "field 'tvSubscribe'", TextView.class);

        View view;
        // tvLater is fetched as a plain View first because the same object is kept in laterView
        // for its listener; it is then cast for the field.
        view = Utils.findRequiredView(source, R.id.tvLater, "field 'tvLater' and method 'clickLater'");
        target.tvLater = Utils.castView(view, R.id.tvLater, "field 'tvLater'", TextView.class);
        laterView = view;
        laterView.setOnClickListener(new LaterClickListener(this, target));

        // btnClose gets no field on the activity; only its click listener is set.
        view = Utils.findRequiredView(source, R.id.btnClose, "method 'clickClose'");
        closeView = view;
        closeView.setOnClickListener(new CloseClickListener(this, target));
    }

    @Override
    public void unbind()
    {
        SubscribeActivity target = this.target;
        // A null target marks the bindings as already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvContent = null;
        target.tvSubscribe = null;
        target.tvLater = null;

        laterView.setOnClickListener(null);
        laterView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
