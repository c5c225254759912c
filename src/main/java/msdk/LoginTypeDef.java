/*
 * Source-only annotation for integer login type ids, bundled with a converter that turns an id
 * into the name of the matching login type. The converter walks the fixed enum list in declaration
 * order and returns the name of the first constant whose id equals the argument. When nothing
 * matches it returns an empty string.
 */
package msdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Arrays;
import java.util.List;

/**
 * SOURCE retention drops the annotation itself after compiling, but the nested converter and the
 * CONVERTER field can still be used at run time.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LoginTypeDef {
    LoginTypeDef.LoginTypeConverter CONVERTER = LoginTypeDef.LoginTypeConverter.INSTANCE;

    public static final class LoginTypeConverter {
        static final LoginTypeDef.LoginTypeConverter INSTANCE = new LoginTypeDef.LoginTypeConverter();

        private LoginTypeConverter() {
        }

        public final String toName(Integer loginType) {
            LoginType match = null;
            Iterator<LoginType> iterator = LoginType.getLookup().iterator();
            while (iterator.hasNext()) {
                LoginType candidate = iterator.next();
                // A null argument never matches. For example, 23 yields "HUAWEI_CN", while 2,
                // which no constant uses, and null both yield "".
                if (loginType != null && candidate.getId() == loginType) {
                    match = candidate;
                    break;
                }
            }

            String name = null;
            if (match != null) {
                name = match.name();
            }

            return name == null ? "" : name;
        }

        /**
         * The ids are unique but out of order and include negatives, so a constant's ordinal is
         * not its id.
         */
        private enum LoginType {
            UNKNOWN(0),
            GARENA(1),
            FACEBOOK(3),
            GUEST(4),
            VK(5),
            LINE(6),
            HUAWEI(7),
            GOOGLE(8),
            TWITTER(11),
            EMAIL(13),
            GOOGLE_PLAY_GAMES(14),
            TIKTOK(15),
            YOUTUBE(16),
            USERNAME_PWD(17),
            SYSTEM(-1),
            WHATSAPP(-3),
            TELEGRAM(-4),
            INSTAGRAM(-5),
            APPLE(10),
            TAPTAP(31),
            HAO_YOU_KUAI_BAO(33),
            MOBILE_NUMBER(21),
            HUAWEI_CN(23);

            private static final List<LoginType> LOOKUP = Arrays.asList(values());
            private final int id;

            LoginType(int id) {
                this.id = id;
            }

            public static List<LoginType> getLookup() {
                return LOOKUP;
            }

            public final int getId() {
                return this.id;
            }
        }
    }
}
