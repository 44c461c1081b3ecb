package com.talrerel.osmose.core.controller.controllers.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.talrerel.osmose.android.activities.camera.CameraFragmentTest;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager.Buttons;
import com.talrerel.osmose.android.activities.visualization.ToolProjectMenu;
import com.talrerel.osmose.android.activities.visualization.VisualizationScreen;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture;
import com.talrerel.osmose.visualization.gdxengine.polygon.draw.IntPoint;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.app.modules.ServiceLocator;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.stubs.ContentServer;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs;
import com.talrerel.osmose.core.controller.utils.RenderModesKt;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.geometry.CameraSetup;
import com.talrerel.osmose.core.geometry.FieldOfView;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands;
import com.google.common.io.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The captures of the configuration opened in the configurator (the table in the real 3D screen,
 * VisualizationScreen): a white page photo whose page is found by a tap, which places the camera and is
 * stored with a new project (the photo button's screenshot: ProjectMenuTest); the editors of a capture's photo,
 * which the configurator loads with the photo and what the project keeps of it (its mask, its lines): the mask
 * editor opened from the saved project's menu and driven by its buttons, the line editor and the eraser opened by
 * their inputs, then driven by their buttons, and from the saved project's menu (the eraser's result stored with
 * the project).
 */
@RunWith(RobolectricTestRunner.class)
public class CapturesTest {
    private static final String TRIANGLE = "20.0:20.0;180.0:20.0;100.0:90.0;";
    private VisualizationScreen screen;

    @After
    public void stop() {
        ContentServer.stop();
    }

    /** The 3D view's part: the engine's render mode follows the configurator's 3D mode. */
    static void followModes(ConfiguratorController configurator) {
        configurator.attach(new ConfiguratorGlobalListener() {
            @Override
            public void on3DmodeChanged() {
                EngineCommands.setRenderMode(null, e -> { throw new AssertionError(e); },
                    RenderModesKt.toRenderMode(configurator.data().getMode()), null);
            }

            @Override
            public void on3DmodeDisplayed() {}
        });
    }

    /** A photo of 640 x 480: a white sheet seen in perspective on a dark floor. */
    public static File sheetPhoto() {
        Pixmap photo = new Pixmap(640, 480, Pixmap.Format.RGBA8888);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                float grey = (40 + (x * 7 + y * 13) % 5) / 255f;
                photo.drawPixel(x, y, Color.rgba8888(grey, grey, grey, 1));
            }
        }
        photo.setColor(0.92f, 0.92f, 0.88f, 1);
        photo.fillTriangle(265, 215, 375, 215, 395, 285);
        photo.fillTriangle(265, 215, 395, 285, 245, 285);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temporary_picture.png");
        PixmapIO.writePNG(new FileHandle(file), photo);
        photo.dispose();
        return file;
    }

    /** The camera's part: its photo of a white page becomes the project's draft. */
    static void takeWhitePagePhoto(Project project) {
        WhitePageCapture draft = new WhitePageCapture(-1, Optional.of(new Date()));
        draft.setOriginalPhoto(Optional.of(sheetPhoto().getPath()));
        draft.setCameraInfo(new CameraSetup(640, 480), new FieldOfView(5, 5), new FieldOfView(6.4f, 4.8f));
        project.environment().whitePageDraft().set(draft);
        project.environment().setType(EnvironmentType.WHITEPAGE_DRAFT);
    }

    @Test
    public void aWhitePageCaptureOfTheConfigurationIsMadeAndStored() throws Exception {
        // A white page photo: its page is found around a touch (its 4 corners shown in the editor).
        ConfiguratorControllerImpl configurator = whitePageEditor();

        // Finished from its step panel's Finalize, the page is stored with a new project holding the table.
        screen.touch(touchThePage().findViewById(R.id.fragment_visualization_whitepage_finalize));
        screen.settle(() -> configurator.getState().getProjectState().getProject().environment().type() == EnvironmentType.WHITEPAGE_CAPTURE);
        Project stored = DataLayer.projects().getProjectNow(configurator.getState().getProjectState().getProject().id());
        assertEquals("Oak table", stored.allConfigurations().get(0).furniture().name());
        WhitePageCapture page = stored.environment().whitePageCaptures().capture().get();
        assertEquals(4, page.detectedPage().split(";").length);
        File photo = new File(page.getPhoto().get());
        assertEquals(FileManager.directoryFor(DirectoryType.USER_CAPTURE), photo.getParentFile());
        assertTrue(photo.exists());
        // The camera looks at the page from above it.
        assertTrue(page.getCameraPosition().y > 0);

        // The stored page's menu opens its editor again.
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.FREEZE_WHITE_PAGE);
        assertEquals(Mode3d.FREEZE_WHITE_PAGE, configurator.data().getMode());
        menu(Buttons.PROJECT_EDIT).getWhitePageEditor().performClick();
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.WHITEPAGE_EDITOR);
        assertEquals(Mode3d.WHITEPAGE_EDITOR, configurator.data().getMode());
        // Its first step's Retake opens the camera.
        screen.touch(screen.activity.findViewById(R.id.fragment_visualization_whitepage_take_photo));
        screen.settle(() -> configurator.data().getMode() == Mode3d.WHITEPAGE_CAMERA);
    }

    /** The page's corners found, the editor's second step takes its photo again from its Retake. */
    @Test
    public void theWhitePagesSecondStepRetakesItsPhoto() throws Exception {
        ConfiguratorControllerImpl configurator = whitePageEditor();
        screen.touch(touchThePage().findViewById(R.id.fragment_visualization_whitepage_take_photo));
        screen.settle(() -> configurator.data().getMode() == Mode3d.WHITEPAGE_CAMERA);
    }

    /** A saved project's top bar Capture opens the white page camera: its photo's page, touched and finalized, is a new photo project the Projects list holds. */
    @Test
    @Config(shadows = CameraFragmentTest.JpegCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCaptureButtonBeginsAPhotoProjectFromTheCamera() throws Exception {
        CameraFragmentTest.backCamera();
        ConfiguratorControllerImpl configurator = photoProject();
        saved(configurator);
        screen.touch(Buttons.PROJECT_CREATE_CAPTURE);
        screen.settle(() -> screen.panel("camera_fragment_tag") != null);
        CameraFragmentTest.surfaceComes(screen);
        screen.touch(Buttons.WHITEPAGE_TAKE_PHOTO);
        screen.touch(touchThePage().findViewById(R.id.fragment_visualization_whitepage_finalize));
        screen.settle(() -> configurator.data().getMode() == Mode3d.FREEZE_WHITE_PAGE);
        long id = configurator.data().getProject().id();
        assertTrue(DataLayer.projects().getProjects(Optional.absent()).toList().blockingGet().stream()
            .anyMatch(listed -> listed.id() == id && listed.environment().type() == EnvironmentType.WHITEPAGE_CAPTURE && listed.allConfigurations().isEmpty()));
    }

    /** The 3D screen's white page editor (the table open) on a photo of a white page. */
    private ConfiguratorControllerImpl whitePageEditor() throws Exception {
        screen = new VisualizationScreen();
        ConfiguratorControllerImpl configurator = (ConfiguratorControllerImpl) ServiceLocator.configurator();
        followModes(configurator);
        takeWhitePagePhoto(configurator.getState().getProjectState().getProject());
        configurator.onInput(Inputs.WHITEPAGE_BEGIN);
        return configurator;
    }

    /** A finger on the white page of the editor's photo (the 3D view's middle) once its first step shows; its corners found, the second step's panel. */
    private View touchThePage() throws InterruptedException {
        List<Integer> corners = new ArrayList<>();
        com.talrerel.common.observable.Subscription found = EngineCommands.getVector2ListCache().subscribe(polygon -> corners.add(polygon.size()));
        screen.settle(() -> {
            View retake = screen.activity.findViewById(R.id.fragment_visualization_whitepage_take_photo);
            return retake != null && retake.getWidth() > 0;
        });
        screen.scene.render();
        screen.touch(screen.activity.findViewById(R.id.fragment_visualization_3d));
        screen.settle(() -> corners.contains(4) && screen.activity.findViewById(R.id.fragment_visualization_whitepage_finalize) != null);
        found.cancel();
        return (View) screen.activity.findViewById(R.id.fragment_visualization_whitepage_finalize).getParent();
    }

    /** The project menu the top bar's button opens. */
    private ToolProjectMenu.ProjectMenuView menu(Buttons button) throws InterruptedException {
        screen.click(button);
        screen.settle(() -> screen.panel("tool_project_menu_fragment_tag") != null);
        return shownMenu();
    }

    /** The shown project saved from the top bar's Create room menu. */
    private void saved(ConfiguratorControllerImpl configurator) throws InterruptedException {
        menu(Buttons.PROJECT_CREATE_ROOM).getCreationButton().performClick();
        screen.settle(() -> configurator.data().getProject().isSavedForUser());
    }

    /** The 3D screen's configurator (the table open) on a project of a photo taken in the room, a line drawn on it. */
    private ConfiguratorControllerImpl photoProject() throws Exception {
        screen = new VisualizationScreen();
        ConfiguratorControllerImpl configurator = (ConfiguratorControllerImpl) ServiceLocator.configurator();
        followModes(configurator);
        UserCapture photo = new UserCapture(-1, Optional.of(new Date()));
        photo.setOriginalPhoto(Optional.of(sheetPhoto().getPath()));
        photo.setLines(Optional.of("10.0:10.0;60.0:10.0;"));
        Project project = configurator.getState().getProjectState().getProject();
        project.environment().userCaptures().add(photo);
        project.environment().setType(EnvironmentType.USER_CAPTURE);
        return configurator;
    }

    @Test
    public void theLineAndEraserEditorsOpenEditAndApply() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        BaseCapture capture = configurator.getState().getProjectState().getProject().environment().currentBaseCapture().get();
        String photo = capture.getOriginalPhoto().get();

        // The line editor, loaded by the configurator with the photo and its line: the line cleared and kept; the
        // capture's own mode is back.
        configurator.onInput(Inputs.LINE_EDITOR_BEGIN);
        assertEquals(Mode3d.LINE_EDITOR, configurator.data().getMode());
        screen.renderUntil(() -> CommandFactory.instance.engine.lighting.points.size() == 2);
        assertEquals(2, CommandFactory.instance.engine.lighting.points.size());
        screen.click(Buttons.LINE_EDITOR_CLEAR);
        screen.click(Buttons.LINE_EDITOR_VALIDATE_RESULT);
        screen.settle(() -> !capture.lines().isPresent() && configurator.data().getMode() == Mode3d.FREEZE);
        assertEquals(Mode3d.FREEZE, configurator.data().getMode());

        // The eraser: its effect reset to the original photo and applied: the capture is kept as edited.
        configurator.onInput(Inputs.ERASER_FIX_BEGIN);
        assertEquals(Mode3d.ERASER, configurator.data().getMode());
        screen.frames();
        screen.click(Buttons.ERASER_CORRECTION_CANCEL);
        screen.click(Buttons.ERASER_CORRECTION_APPLY);
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.FREEZE
            && configurator.getState().getCapture().isPresent()
            && Optional.of(photo).equals(configurator.getState().getCapture().get().photoToDisplay()));
        assertEquals(Optional.of(photo), configurator.getState().getCapture().get().photoToDisplay());
        assertEquals(Mode3d.FREEZE, configurator.data().getMode());
    }

    /** The editors as the user opens them: the saved photo project's edit menu, then the editor's own buttons. */
    @Test
    public void theMaskEditorOpensFromTheProjectMenuAndItsMaskIsStoredAfterAnUndoneClear() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        // The photo's mask, saved with the project.
        configurator.data().getProject().environment().currentBaseCapture().get().mask().setMaskAsString(Optional.of(TRIANGLE));
        saved(configurator);
        long id = configurator.data().getProject().id();

        menu(Buttons.PROJECT_EDIT).getMaskButton().performClick();
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.MASK_EDITOR);
        assertEquals(Mode3d.MASK_EDITOR, configurator.data().getMode());
        // The configurator loaded the editor with the photo and its saved mask: an undo with nothing to undo leaves
        // that mask; a clear is undone; validated, the mask is kept.
        screen.click(Buttons.DRAWING_UNDO);
        screen.click(Buttons.DRAWING_CLEAR);
        screen.click(Buttons.DRAWING_UNDO);
        screen.click(Buttons.DRAWING_VALIDATE);
        screen.settle(() -> DataLayer.projects().getProjectNow(id).environment().userCaptures().first().get().mask().getMaskAsString().isPresent());
        BaseCapture.CaptureMask mask = DataLayer.projects().getProjectNow(id).environment().userCaptures().first().get().mask();
        assertEquals(TRIANGLE, mask.getMaskAsString().get());
        assertTrue(new File(mask.getMaskAsImage().get()).isFile());
    }

    @Test
    public void theSavedPhotosMenuOpensTheLineEditorThenTheEraserWhoseResultIsStoredWithTheProject() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        saved(configurator);

        menu(Buttons.PROJECT_EDIT).getLinesButton().performClick();
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.LINE_EDITOR);
        assertEquals(Mode3d.LINE_EDITOR, configurator.data().getMode());
        screen.frames();
        // The 3D view's part, as above: the editor shows the photo with its line.
        BaseCapture capture = configurator.getState().getProjectState().getProject().environment().currentBaseCapture().get();
        EngineCommands.editorApplyMask(new Pixmap(new FileHandle(capture.getOriginalPhoto().get())), capture.lines().get());
        screen.click(Buttons.LINE_EDITOR_VALIDATE_RESULT);
        screen.settle(() -> configurator.data().getMode() == Mode3d.FREEZE);
        // The menu, opened again, opens the eraser.
        menu(Buttons.PROJECT_EDIT).getEraserButton().performClick();
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.ERASER);
        assertEquals(Mode3d.ERASER, configurator.data().getMode());
        screen.frames();

        // The eraser's processing (the native image library's part, absent here: its output where the processing
        // writes it), validated then applied: the erased photo is the project's, stored with it.
        String original = configurator.data().getProject().environment().currentBaseCapture().get().getOriginalPhoto().get();
        Files.copy(new File(original), new File(UserCapture.temporaryCapturePath(original)));
        screen.click(Buttons.ERASER_CORRECTION_VALIDATE);
        screen.settle(configurator::canCloseConfigurator);
        screen.click(Buttons.ERASER_CORRECTION_APPLY);
        long id = configurator.data().getProject().id();
        Optional<String> erased = Optional.of(UserCapture.correctedCapturePath(original));
        screen.settle(() -> erased.equals(DataLayer.projects().getProjectNow(id).environment().userCaptures().first().get().getPhoto()));
        assertTrue(new File(erased.get()).isFile());
        assertEquals(erased, configurator.data().getProject().environment().currentBaseCapture().get().getPhoto());
    }

    @Test
    public void aTapBesideTheWhitePageIsReportedAndACancelledEditKeepsNothing() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        takeWhitePagePhoto(configurator.getState().getProjectState().getProject());
        configurator.onInput(Inputs.WHITEPAGE_BEGIN);
        assertEquals(Mode3d.WHITEPAGE_EDITOR, configurator.data().getMode());

        // The floor around the page is no page.
        configurator.captures().whitePage().onClick(new IntPoint(20, 20));
        screen.renderUntil(() -> screen.activity.getOverlayContainer().getChildCount() > 0);
        TextView shown = (TextView) screen.activity.getOverlayContainer().getChildAt(0);
        assertEquals(Model.instance().text(Strings.ERROR_WHITE_PAGE_DETECTION), shown.getText().toString());

        // Cancelled, the edit is dropped: the viewer is back and nothing is left to cancel.
        screen.click(Buttons.WHITEPAGE_CANCEL);
        screen.renderUntil(() -> configurator.data().getMode() == Mode3d.VIEWER);
        assertEquals(Mode3d.VIEWER, configurator.data().getMode());
        assertFalse(configurator.captures().whitePage().goBack());
    }

    /** The menu the screen shows. */
    private ToolProjectMenu.ProjectMenuView shownMenu() {
        return ((ToolProjectMenu) screen.panel("tool_project_menu_fragment_tag")).getViewContent().getContent();
    }

    @Test
    public void aStoredPageWhosePictureIsChangedFromItsMenuStaysReadable() throws Exception {
        ConfiguratorControllerImpl configurator = whitePageEditor();
        screen.touch(touchThePage().findViewById(R.id.fragment_visualization_whitepage_finalize));
        screen.settle(() -> configurator.data().getMode() == Mode3d.FREEZE_WHITE_PAGE);
        long id = configurator.data().getProject().id();

        // Its menu's Change picture: the page found again and finalized; the stored project reads with its page's photo.
        menu(Buttons.PROJECT_EDIT).getWhitePageEditor().performClick();
        screen.touch(touchThePage().findViewById(R.id.fragment_visualization_whitepage_finalize));
        String moved = configurator.data().getProject().environment().currentBaseCapture().get().getPhoto().get();
        screen.settle(() -> DataLayer.projects().getProjectNow(id).environment().whitePageCaptures().capture().get().getOriginalPhoto().equals(Optional.of(moved)));
        assertTrue(new File(moved).isFile());
        // The editor left for the page's photo.
        screen.settle(() -> configurator.data().getMode() == Mode3d.FREEZE_WHITE_PAGE);
    }

    @Test
    public void theMaskValidatedGoesBackToThePhotoAndItsEditorTakesAnotherValidate() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        saved(configurator);
        menu(Buttons.PROJECT_EDIT).getMaskButton().performClick();
        for (int validated = 0; validated < 2; validated++) {
            screen.settle(() -> configurator.data().getMode() == Mode3d.MASK_EDITOR);
            screen.click(Buttons.DRAWING_VALIDATE);
            screen.settle(() -> configurator.data().getMode() == Mode3d.FREEZE);
            // The project's menu, opened again, opens the mask editor again.
            menu(Buttons.PROJECT_EDIT).getMaskButton().performClick();
        }
    }

    @Test
    public void anEditorTouchedInThePhotosMenuClosesItAndIsUsedAtOnce() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        saved(configurator);
        // The menu scrolled to its editors; nothing of it is left over the photo the editor takes its touches on, nor
        // comes back with the photo.
        ToolProjectMenu.ProjectMenuView menu = menu(Buttons.PROJECT_EDIT);
        screen.dragUp(menu.getVerticalityEditor(), 150);
        screen.touch(menu.getLinesButton());
        screen.settle(() -> configurator.data().getMode() == Mode3d.LINE_EDITOR && screen.panel("tool_project_menu_fragment_tag") == null);
        screen.touch(Buttons.LINE_EDITOR_VALIDATE_RESULT);
        screen.settle(() -> configurator.data().getMode() == Mode3d.FREEZE && screen.panel("tool_project_menu_fragment_tag") == null);
    }

    @Test
    public void aPhotoProjectWithoutFurnituresMenuOpensItsEditors() throws Exception {
        ConfiguratorControllerImpl configurator = photoProject();
        // The photo alone: the table taken out of the project here (one begun empty holds none), which is saved.
        Project project = configurator.data().getProject();
        project.removeConfiguration(project.allConfigurations().get(0).instanceId());
        saved(configurator);
        screen.click(Buttons.PROJECT_EDIT);
        shownMenu().getMaskButton().performClick();
        screen.settle(() -> configurator.data().getMode() == Mode3d.MASK_EDITOR);
    }
}
