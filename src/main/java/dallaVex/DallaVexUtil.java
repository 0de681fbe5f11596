/*
 * Loads the native library once per JVM and exposes its functions as native methods on a singleton
 * instance. Callers first call installDallaVexUtil with a library path, then init to check the
 * licence, and only then the native methods, most of which take an int proxyId. Loading is refused
 * on Windows.
 */
package dallaVex;

/**
 * 签章用户util
 *
 */
public class DallaVexUtil {
    /**
     * 是否windows系统
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").toUpperCase().contains("WINDOWS");
    /**
     * 使用单例模式控制只加载一次本地库
     */
    private static DallaVexUtil dallaVexUtil;

    private DallaVexUtil() {
        // do nothing
    }

    /**
     * Double-checked locking: the outer null test skips the lock once installed, and the inner one
     * stops two threads that both saw null from loading twice. After the first success, soPath
     * from later calls is ignored.
     */
    public static DallaVexUtil installDallaVexUtil(String soPath) {
        if (dallaVexUtil == null) {
            synchronized (DallaVexUtil.class) {
                if (dallaVexUtil == null) {
                    // The check comes before loading, so on Windows nothing is loaded, the
                    // singleton stays null and every call throws.
                    if (IS_WINDOWS) {
                        System.out.println("不支持的操作系统!");
                        throw new RuntimeException("不支持的操作系统");
                    } else {
                        // 1.load本地库
                        load(soPath);
                        // 2.构造单例
                        dallaVexUtil = new DallaVexUtil();
                    }
                }
            }
        }
        return dallaVexUtil;
    }

    private static void load(String path) {
        System.out.println(">> DLL系统库位置: " + path);
        // A null or empty path falls back to System.loadLibrary, which searches java.library.path
        // for the platform name of autoseal, such as libautoseal.so on Linux.
        if (null != path && !"".equals(path)) {
            System.load(path);
        } else {
            System.out.println(">> 开始加载SO");
            System.loadLibrary("autoseal");
            System.out.println(">> 结束加载SO");
        }
    }

    /**
     * Needs the instance returned by installDallaVexUtil. A null argument fails with
     * NullPointerException at verifyLic.
     */
    public static void init(DallaVexUtil dallaVexUtil) {
        // 验证lic
        int verifyResult = dallaVexUtil.verifyLic("示例单位"
                , "STR:<LICENSE_KEY>");
        // Only a result of 1 counts as valid. Any other code is carried in the exception message.
        if (verifyResult != 1) {
            throw new RuntimeException("初始化失败!" + verifyResult);
        }
    }

    /**
     * Every native method needs the library loaded through installDallaVexUtil first; otherwise the
     * call fails with UnsatisfiedLinkError.
     */
    public native int openObj(String filePath, int sawConfig, int openFlag);

    public native int saveFile(int proxyId, String filePath, String saveType, int keepObj);

    public native int saveFileEx(int proxyId, String filePath, int auditInfo);

    public native int openObj(String filePath, int openFlag);

    public native int saveFile(int proxyId, String filePath);

    public native String verify(int proxyId);

    public native int getNodeNum(int proxyId, int nodeType);

    public native int getNoteNum(int proxyId, int nodeCount, int noteType);

    public native String getNoteByIndex(int proxyId, int index, int noteType);

    public native String getNoteByIndex(int proxyId, int index, int tagCount, int noteType);

    public native String getNextSeal(int proxyId, String sealName);

    public native String getValueEx(int proxyId, String name, int valueType, String startSeal, int randomNo, String fileNo);

    public native String getSealInfo(int proxyId, String sealName, int sealInfoType);

    public native String verifySeal(int proxyId, String sealName);

    public native byte[] getAttachData(int proxyId, int attachId);

    public native String getDocProperty(int proxyId, String propertyName);

    public native int verifyLic(String license1, String license2);
}
