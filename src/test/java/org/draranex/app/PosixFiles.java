package org.draranex.app;

import android.os.Process;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's file system calls (android.system.Os through libcore.io.Linux): each call does
 * the real thing on the host's files, with POSIX results (ENOENT, EEXIST, modes, link counts). Robolectric's own
 * emulation reports every path as present with mode 0 and makes rename a no-op, which the app's stores refuse.
 * Files the test process owns are reported as owned by the app's uid; new files get the app's umask (077).
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class PosixFiles {
    private static final Map<FileDescriptor, Open> OPEN = new IdentityHashMap<>();
    private static final long HOST_UID = new com.sun.security.auth.module.UnixSystem().getUid();

    private static final class Open {
        final Path path;
        final RandomAccessFile file;

        Open(Path path, RandomAccessFile file) {
            this.path = path;
            this.file = file;
        }
    }

    private static ErrnoException errno(String call, IOException e) {
        int code = OsConstants.EIO;
        if (e instanceof NoSuchFileException) {
            code = OsConstants.ENOENT;
        } else if (e instanceof FileAlreadyExistsException) {
            code = OsConstants.EEXIST;
        } else if (e instanceof DirectoryNotEmptyException) {
            code = OsConstants.ENOTEMPTY;
        } else if (e instanceof AccessDeniedException) {
            code = OsConstants.EACCES;
        }
        return new ErrnoException(call, code, e);
    }

    private static Set<PosixFilePermission> permissions(int mode) {
        int masked = mode & 0700;
        StringBuilder text = new StringBuilder();
        for (int shift = 8; shift >= 0; shift--) {
            text.append((masked & (1 << shift)) == 0 ? '-' : "rwx".charAt((8 - shift) % 3));
        }
        return java.nio.file.attribute.PosixFilePermissions.fromString(text.toString());
    }

    private static StructStat statOf(Path path, boolean follow, String call) throws ErrnoException {
        try {
            Map<String, Object> a = follow
                    ? Files.readAttributes(path, "unix:*")
                    : Files.readAttributes(path, "unix:*", LinkOption.NOFOLLOW_LINKS);
            int uid = (Integer) a.get("uid");
            return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"),
                    ((Number) a.get("nlink")).longValue(), uid == HOST_UID ? Process.myUid() : uid, (Integer) a.get("gid"),
                    (Long) a.get("rdev"), (Long) a.get("size"),
                    ((java.nio.file.attribute.FileTime) a.get("lastAccessTime")).toMillis() / 1000,
                    ((java.nio.file.attribute.FileTime) a.get("lastModifiedTime")).toMillis() / 1000,
                    ((java.nio.file.attribute.FileTime) a.get("ctime")).toMillis() / 1000, 4096L,
                    ((Long) a.get("size") + 511) / 512);
        } catch (IOException e) {
            throw errno(call, e);
        }
    }

    @Implementation
    protected StructStat lstat(String path) throws ErrnoException {
        return statOf(Paths.get(path), false, "lstat");
    }

    @Implementation
    protected StructStat stat(String path) throws ErrnoException {
        return statOf(Paths.get(path), true, "stat");
    }

    @Implementation
    protected StructStat fstat(FileDescriptor fd) throws ErrnoException {
        Open open = OPEN.get(fd);
        if (open == null) {
            throw new ErrnoException("fstat", OsConstants.EBADF);
        }
        return statOf(open.path, false, "fstat");
    }

    @Implementation
    protected FileDescriptor open(String name, int flags, int mode) throws ErrnoException {
        Path path = Paths.get(name);
        boolean exists = Files.exists(path, LinkOption.NOFOLLOW_LINKS);
        if ((flags & OsConstants.O_NOFOLLOW) != 0 && Files.isSymbolicLink(path)) {
            throw new ErrnoException("open", OsConstants.ELOOP);
        }
        if (exists && (flags & OsConstants.O_CREAT) != 0 && (flags & OsConstants.O_EXCL) != 0) {
            throw new ErrnoException("open", OsConstants.EEXIST);
        }
        if (!exists && (flags & OsConstants.O_CREAT) == 0) {
            throw new ErrnoException("open", OsConstants.ENOENT);
        }
        synchronized (OPEN) {
            if (Files.isDirectory(path)) {
                FileDescriptor fd = new FileDescriptor();
                OPEN.put(fd, new Open(path, null));
                return fd;
            }
            try {
                if (!exists) {
                    Files.createFile(path);
                    Files.setPosixFilePermissions(path, permissions(mode));
                }
                int access = flags & OsConstants.O_ACCMODE;
                RandomAccessFile file = new RandomAccessFile(path.toFile(), access == OsConstants.O_RDONLY ? "r" : "rw");
                if ((flags & OsConstants.O_TRUNC) != 0 && access != OsConstants.O_RDONLY) {
                    file.setLength(0);
                }
                OPEN.put(file.getFD(), new Open(path, file));
                return file.getFD();
            } catch (IOException e) {
                throw errno("open", e);
            }
        }
    }

    @Implementation
    protected void close(FileDescriptor fd) throws ErrnoException {
        Open open;
        synchronized (OPEN) {
            open = OPEN.remove(fd);
        }
        if (open == null) {
            throw new ErrnoException("close", OsConstants.EBADF);
        }
        try {
            if (open.file != null) {
                open.file.close();
            }
        } catch (IOException e) {
            throw errno("close", e);
        }
    }

    @Implementation
    protected void fsync(FileDescriptor fd) throws ErrnoException {
        Open open;
        synchronized (OPEN) {
            open = OPEN.get(fd);
        }
        if (open == null) {
            throw new ErrnoException("fsync", OsConstants.EBADF);
        }
        try {
            if (open.file != null) {
                open.file.getFD().sync();
            }
        } catch (IOException e) {
            throw errno("fsync", e);
        }
    }

    @Implementation
    protected int read(FileDescriptor fd, byte[] bytes, int offset, int count) throws ErrnoException {
        Open open;
        synchronized (OPEN) {
            open = OPEN.get(fd);
        }
        if (open == null || open.file == null) {
            throw new ErrnoException("read", OsConstants.EBADF);
        }
        try {
            int read = open.file.read(bytes, offset, count);
            return Math.max(read, 0);
        } catch (IOException e) {
            throw errno("read", e);
        }
    }

    @Implementation
    protected int write(FileDescriptor fd, byte[] bytes, int offset, int count) throws ErrnoException {
        Open open;
        synchronized (OPEN) {
            open = OPEN.get(fd);
        }
        if (open == null || open.file == null) {
            throw new ErrnoException("write", OsConstants.EBADF);
        }
        try {
            open.file.write(bytes, offset, count);
            return count;
        } catch (IOException e) {
            throw errno("write", e);
        }
    }

    @Implementation
    protected void rename(String from, String to) throws ErrnoException {
        try {
            Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw errno("rename", e);
        }
    }

    @Implementation
    protected void remove(String path) throws ErrnoException {
        try {
            Files.delete(Paths.get(path));
        } catch (IOException e) {
            throw errno("remove", e);
        }
    }

    @Implementation
    protected void mkdir(String path, int mode) throws ErrnoException {
        try {
            Files.createDirectory(Paths.get(path));
            Files.setPosixFilePermissions(Paths.get(path), permissions(mode));
        } catch (IOException e) {
            throw errno("mkdir", e);
        }
    }

    @Implementation
    protected void chmod(String path, int mode) throws ErrnoException {
        try {
            Files.setPosixFilePermissions(Paths.get(path), permissions(mode));
        } catch (IOException e) {
            throw errno("chmod", e);
        }
    }
}
