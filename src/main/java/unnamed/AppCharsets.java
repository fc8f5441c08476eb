package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class AppCharsets {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
