package jy.sdk.gamesdk.update;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider (authority "&lt;package&gt;.jyfileprovider", paths in res/xml/jy_file_paths.xml),
 * so it does not clash with a FileProvider the game declares.
 */
public class JyFileProvider extends FileProvider {
}
