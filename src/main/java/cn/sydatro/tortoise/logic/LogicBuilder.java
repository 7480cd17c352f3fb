/*
 * Builds the app's single logic registry. getInstance creates one LogicBuilder on its first call,
 * and the init hook registers one implementation for each of seven logic interfaces, each built
 * with the context passed in. Later getInstance calls return that same instance.
 */
package cn.sydatro.tortoise.logic;

import android.content.Context;

import cn.sydatro.tortoise.frameworkbase.logic.BaseLogicBuilder;
import cn.sydatro.tortoise.logic.homepage.BlogLogic;
import cn.sydatro.tortoise.logic.homepage.DiscussLogic;
import cn.sydatro.tortoise.logic.homepage.IBlogLogic;
import cn.sydatro.tortoise.logic.homepage.IDiscussLogic;
import cn.sydatro.tortoise.logic.homepage.IMarketLogic;
import cn.sydatro.tortoise.logic.homepage.MarketLogic;
import cn.sydatro.tortoise.logic.im.ChatLogic;
import cn.sydatro.tortoise.logic.im.IChatLogic;
import cn.sydatro.tortoise.logic.login.ILoginLogic;
import cn.sydatro.tortoise.logic.login.IRegisterLogic;
import cn.sydatro.tortoise.logic.login.LoginLogic;
import cn.sydatro.tortoise.logic.login.RegisterLogic;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.logic.profile.ProfileLogic;

/**
 * 逻辑构造器
 *
 */
public class LogicBuilder extends BaseLogicBuilder {
    /**
     * Typed as the base builder and set once by getInstance, never reset, so the context from the
     * first caller is the one kept.
     */
    private static BaseLogicBuilder instance;

    private LogicBuilder(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * registries; the context argument is ignored after the first call.
     */
    public synchronized static BaseLogicBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new LogicBuilder(context);
        }

        return instance;
    }

    @Override
    protected void init(Context context) {
        registerAllLogics(context);
    }

    /**
     * Each logic is paired with its interface class, so a new logic must be added here to be
     * registered.
     */
    private void registerAllLogics(Context context) {
        registerLogic(ILoginLogic.class, new LoginLogic(context));
        registerLogic(IBlogLogic.class, new BlogLogic(context));
        registerLogic(IMarketLogic.class, new MarketLogic(context));
        registerLogic(IDiscussLogic.class, new DiscussLogic(context));
        registerLogic(IRegisterLogic.class, new RegisterLogic(context));
        registerLogic(IProfileLogic.class, new ProfileLogic(context));
        registerLogic(IChatLogic.class, new ChatLogic(context));
    }
}
