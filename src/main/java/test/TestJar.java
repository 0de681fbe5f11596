/*
 * Points EVoucherFileUtil at the native library, then runs XBRL extraction and signature
 * verification on each entry of one directory, printing a success or error line for each step.
 */
package test;

import com.caltemex.cz.api.EVoucherFileUtil;
import com.caltemex.cz.base.Response;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * 对目录下文件提取XBRL并验签的测试
 *
 */
public class TestJar {


    public static void main(String[] args) throws IllegalAccessException {
        String dir = "/data/verifyFile";
        String soPath = "/data/libautoseal.so";
        EVoucherFileUtil.setDallaVexUtil(soPath);
        // Files.list is not recursive, and subdirectories are passed on as paths. The try block
        // closes the stream.
        try (Stream<Path> pathStream = Files.list(Paths.get(dir))) {
            pathStream.forEach(path -> {
                Response<String> getXbrlRet = EVoucherFileUtil.getXbrlFromFile(path.toString());
                // A code of 1 means success. A failure only prints, so the remaining files are
                // still checked.
                if (getXbrlRet.getCode() == 1) {
                    System.err.println("【Success】 getXbrlFromFile:" + path);
                } else {
                    System.err.println("【 Error 】 getXbrlFromFile:" + path + ", " + getXbrlRet);
                }
                Response<String> verifyFileRet = EVoucherFileUtil.verifyFile(path.toString());
                if (verifyFileRet.getCode() == 1) {
                    System.out.println("【Success】 verifyFile     :" + path);
                } else {
                    System.err.println("【 Error 】 verifyFile     :" + path + "," + verifyFileRet);
                }
            });
        } catch (Exception e) {
            // Exceptions are printed, then rethrown unchecked, ending the run.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
