package editing;

/**
 * A view the user edits in place, which shows its handles while in edit.
 */
public interface EditableView {
    void setInEdit(boolean inEdit);
}
