/*
 * Holds one APP row: a nullable id that is the primary key, plus an app name and a package name.
 * AppDao reads and writes it through the three-argument constructor, the setters and the getters.
 */
package greendao;

/**
 * Entity mapped to table "APP".
 */
public class App {

    /**
     * Null until the object is inserted; AppDao.updateKeyAfterInsert then sets it to the new row
     * id.
     */
    private Long id;
    private String appName;
    private String packageName;

    public App() {
    }

    public App(Long id) {
        this.id = id;
    }

    public App(Long id, String appName, String packageName) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
