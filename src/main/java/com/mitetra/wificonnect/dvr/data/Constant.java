/*
 * Nested annotation types serve only as namespaces for the module's shared constants: the camera
 * endpoint, preference keys, event names, and int codes for file origin, file operation, file type
 * and operation errors. Each field is implicitly public static final, so the camera values are
 * read from system properties once, when the Camera type is initialized.
 */
package com.mitetra.wificonnect.dvr.data;

public interface Constant {
    @interface Camera {
        String CAMERA_IP = System.getProperty("dvr.camera.host", "192.168.1.254");
        int HTTP_PORT = Integer.getInteger("dvr.camera.port", 80);
        String CAMERA_HTTP_IP = "http://" + CAMERA_IP + (HTTP_PORT == 80 ? "" : ":" + HTTP_PORT);
        int NOVATEK_SOCKET_PORT = Integer.getInteger("dvr.camera.novatek.port", 3333);
        int MSTAR_SOCKET_PORT = Integer.getInteger("dvr.camera.mstar.port", 7878);
    }

    @interface SpKey {
        String LAST_PERMISSION_REJECTION_TIME = "_LAST_PERMISSION_REJECTION_TIME";
        String DEVICE_SSID = "DEVICE_SSID";
        String DEVICE_PWD = "DEVICE_PWD";
        String DEVICE_NETWORK_ID = "DEVICE_NETWORK_ID";
    }

    @interface Event {
        //编辑模式变化
        String EDIT_MODE = "EDIT_MODE";
        //文件选择状态变化
        String FILE_SELECT_STATE = "FILE_SELECT_STATE";
        //删除文件
        String FILE_REMOVE = "FILE_REMOVE";
        //有新文件
        String HAS_NEW_FILE = "HAS_NEW_FILE";
        //设备断开连接
        String DEVICE_DISCONNECT = "DEVICE_DISCONNECT";


    }

    @interface FileFrom {
        int LOCAL = 0;
        int DEVICE = 1;
    }

    @interface FileOperation {
        int DOWNLOADED = 0;
        int DELETED = 1;
    }

    @interface FileType {
        int VIDEO = 1;
        int PHOTO = 2;
        int OTHER = 3;
        int PARKING = 4;
    }

    @interface OperationError {
        int GET_FILE_LIST_FAIL = 1;
    }
}
