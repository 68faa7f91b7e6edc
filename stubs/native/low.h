/*
 * Part of the stand-ins for the app's native engines (libocrengine, libcamdict, libimageengine).
 * The Java side carries some handles and the pixel address in an int, so every block handed out
 * here starts between 256 MB and 2 GB: mmap at an address hint without replacing mappings.
 */
#include <stddef.h>
#include <stdint.h>
#include <sys/mman.h>

#ifndef MAP_FIXED_NOREPLACE
#define MAP_FIXED_NOREPLACE 0x100000
#endif

/** Zeroed block of n bytes below 2^31, or NULL when that range is full. */
static void *lowalloc(size_t n)
{
    static uintptr_t next = 0x10000000;
    size_t len = (n + sizeof(size_t) + 0xFFFF) & ~(size_t)0xFFFF;

    for (int i = 0; i < 0x8000; i++)
    {
        uintptr_t at = next + len <= 0x80000000u ? next : 0x10000000;
        size_t *p = mmap((void *)at, len, PROT_READ | PROT_WRITE,
                         MAP_PRIVATE | MAP_ANONYMOUS | MAP_FIXED_NOREPLACE, -1, 0);

        if (p == (void *)at)
        {
            next = at + len;
            *p = len;
            return p + 1;
        }
        if (p != MAP_FAILED)
        {
            munmap(p, len);
        }
        next = at + 0x10000;
    }
    return NULL;
}

static void lowfree(void *p)
{
    if (p)
    {
        munmap((size_t *)p - 1, ((size_t *)p)[-1]);
    }
}
